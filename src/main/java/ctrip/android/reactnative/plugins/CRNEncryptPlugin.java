/*
 * Gives JS three string transforms: plain Base64, a two-way encrypt and decrypt built on
 * EncodeUtil plus Base64, and MD5. Each result is returned as {outString} through wrapOutStr with
 * a success map named after the operation.
 */
package ctrip.android.reactnative.plugins;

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

/**
 * API
 * 加密类，主要用于一些加密算法的转换
 */
public class CRNEncryptPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Encrypt";
    }

    /**
     * base64加密
     *
     * @param activity
     * @param funcName
     * @param param    {inString: String}
     * @param callback {outString: String}
     */
    @CRNPluginMethod("base64")
    public void base64(Activity activity, String funcName, ReadableMap param, Callback callback) {

        // Without inString no callback is invoked. getBytes uses the platform default charset.
        if (param.hasKey("inString")) {
            String inString = param.getString("inString");
            // NO_WRAP keeps the output on one line with no line breaks.
            String outString = Base64.encodeToString(inString.getBytes(), Base64.NO_WRAP);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("base64"), wrapOutStr(outString));
        }

    }

    /**
     * 加密、解密
     *
     * @param activity
     * @param funcName
     * @param param    {inString: String, encType: number}
     * @param callback {outString: String}
     */
    @CRNPluginMethod("encrypt")
    public void encrypt(Activity activity, String funcName, ReadableMap param, Callback callback) {
        // The type 1 pipeline is bytes, then EncodeUtil.Encode, then Base64. Type 2 is its
        // inverse. Any other encType answers success with an empty string.
        EncryptParams params = ReactNativeJson.convertToPOJO(param, EncryptParams.class);
        String out = "";
        if (params.encType == 1) {
            //加密
            out = Base64.encodeToString(EncodeUtil.Encode(params.inString.getBytes()), Base64.NO_WRAP);
        } else if (params.encType == 2) {
            //解密
            byte[] decodeResult = EncodeUtil.Decode(Base64.decode(params.inString, Base64.NO_WRAP));
            try {
                out = new String(decodeResult, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 decoding fails, out stays "" and success is still reported.
                LogUtil.e("error whene parse string to utf-8", e);
            }
        }
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("encrypt"), wrapOutStr(out));
    }

    /**
     * md5加密
     *
     * @param activity
     * @param funcName
     * @param param    {inString: String}
     * @param callback {outString: String}
     */
    @CRNPluginMethod("MD5")
    public void md5(Activity activity, String funcName, ReadableMap param, Callback callback) {
        if (param.hasKey("inString")) {
            String inString = param.getString("inString");
            // The input bytes are hashed in the platform default charset. The hex or other format
            // comes from StringUtil.
            String outString = StringUtil.getMD5(inString.getBytes());
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("MD5"), wrapOutStr(outString));
        }
    }

    private WritableNativeMap wrapOutStr(String outString) {
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        writableNativeMap.putString("outString", outString);
        return writableNativeMap;
    }

    /**
     * Field initializers give an empty inString and encType 1 as starting values.
     */
    public static class EncryptParams {
        public String inString = ""; // 输入的字符串
        public int encType = 1; // 加解密类型
    }
}
