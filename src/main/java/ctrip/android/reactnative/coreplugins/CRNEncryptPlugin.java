/*
 * Exposes string encoding to the JavaScript side under plugin "Encrypt": Base64 encoding, an MD5
 * digest, and a two-way transform through EncodeUtil chosen by encType. Each bridge method reads
 * its input from the ReadableMap and produces a string. It then answers the JS callback with a
 * success map plus the map built by wrapOutStr, which holds that string under "outString". base64
 * and MD5 answer only when "inString" is present; without it the callback is never invoked.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class CRNEncryptPlugin implements CRNPlugin {

    /**
     * Target of ReactNativeJson.convertToPOJO in encrypt. Fields the caller leaves out keep these
     * defaults, so a missing encType means direction 1.
     */
    public static class EncryptParams {
        public String inString = "";
        public int encType = 1;
    }

    @CRNPluginMethod("base64")
    public void base64(Activity activity, String name, ReadableMap data, Callback callback) {
        if (data.hasKey("inString")) {
            String in_string = data.getString("inString");
            // getBytes() uses the platform default charset. NO_WRAP keeps the output on one line
            // with no trailing newline.
            String out_string = Base64.encodeToString(in_string.getBytes(), Base64.NO_WRAP);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("base64"),
                    wrapOutStr(out_string));
        }
    }

    @CRNPluginMethod("encrypt")
    public void encrypt(Activity activity, String name, ReadableMap data,
            Callback callback) {
        EncryptParams params = ReactNativeJson.convertToPOJO(data, EncryptParams.class);
        String out_string = "";
        // encType 1 runs EncodeUtil.Encode on the raw bytes and then Base64-encodes. encType 2
        // reverses that order: it Base64-decodes first, runs EncodeUtil.Decode, and reads the
        // bytes as UTF-8. Any other value leaves out_string empty, yet the callback still reports
        // success.
        if (params.encType == 1) {
            out_string =
                    Base64.encodeToString(EncodeUtil.Encode(params.inString.getBytes()),
                            Base64.NO_WRAP);
        } else if (params.encType == 2) {
            byte[] dataBytes =
                    EncodeUtil.Decode(Base64.decode(params.inString, Base64.NO_WRAP));
            try {
                out_string = new String(dataBytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                out_string = "";
                LogUtil.e("error whene parse string to utf-8", e);
            }
        }
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("encrypt"),
                wrapOutStr(out_string));
    }

    @CRNPluginMethod("MD5")
    public void md5(Activity activity, String name, ReadableMap data, Callback callback) {
        if (data.hasKey("inString")) {
            String in_string = data.getString("inString");
            // The digest is taken over the default-charset bytes of inString, the same byte
            // conversion used by base64.
            String out_string = StringUtil.getMD5(in_string.getBytes());
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("MD5"),
                    wrapOutStr(out_string));
        }
    }

    /**
     * The single result shape shared by all three methods: one "outString" entry.
     */
    private WritableNativeMap wrapOutStr(String out_string) {
        WritableNativeMap data = new WritableNativeMap();
        data.putString("outString", out_string);
        return data;
    }

    @Override
    public String getPluginName() {
        return "Encrypt";
    }
}
