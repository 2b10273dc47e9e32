/*
 * Offers three string transforms to JavaScript: Base64 encoding, an MD5 digest, and EncodeUtil's
 * Encode or Decode chosen by encType. Each answers with the success map and a map holding the
 * single key outString, built by wrapOutStr.
 */
package ctrip.android.reactnative.plugin;

import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * Description: typescript type defination:
 *
 * function base64(
 *  params: {
 *  inString: string; // 需要进行base64运算的字符串
 *  }
 * ): Promise<{ outString: string }>;
 *
 * function md5(
 *  params: {
 *  inString: string; // 需要进行md5运算的字符串
 *  }
 * ): Promise<{ outString: string }>;
 *
 * function encrypt(
 *  params: { // 加密字符串
 *  inString: string; // 需要进行加/解密的字符串
 *  encType: EncryptType; // 操作类型
 *  }
 * ): Promise<{ outString: string }>;
 *
 **/
public class CRNEncryptPlugin extends CRNPlugin {
    public CRNEncryptPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }


    @Override
    public String getPluginName() {
        return "Encrypt";
    }

    @Override
    public void callFunction(String methodName, ReadableMap jsonObject, Callback jsCallback) {
        if (isFunctionMatch(methodName, "base64")) {
            base64(jsonObject, jsCallback);
        } else if (isFunctionMatch(methodName, "encrypt")) {
            encrypt(jsonObject, jsCallback);
        } else if (isFunctionMatch(methodName, "MD5")) {
            md5(jsonObject, jsCallback);
        }
    }


    private void base64(ReadableMap jsonObject, Callback jsCallback) {
        // Without inString, base64 and md5 return without invoking the callback.
        if (jsonObject.hasKey("inString")) {
            String input = jsonObject.getString("inString");
            // The string's bytes use the platform default charset, and NO_WRAP keeps the output on
            // one line; for example abc gives YWJj.
            invokeCallback(jsCallback, buildSuccessMap("base64"), wrapOutStr(Base64.encodeToString(input.getBytes(),Base64.NO_WRAP)));
        }
    }

    private void md5(ReadableMap jsonObject, Callback jsCallback) {
        if (jsonObject.hasKey("inString")) {
            String input = jsonObject.getString("inString");
            // The digest is whatever StringUtil.getMD5 returns for the default-charset bytes of
            // the input.
            invokeCallback(jsCallback, buildSuccessMap("MD5"), wrapOutStr(StringUtil.getMD5(input.getBytes())));
        }
    }



    private void encrypt(ReadableMap jsonObject, Callback jsCallback) {
        EncryptParams params = ReactNativeJson.convertToPOJO(jsonObject, EncryptParams.class);
        // encType 1 encodes and then Base64-encodes; 2 reverses this by Base64-decoding, decoding
        // with EncodeUtil and reading the bytes as UTF-8. Any other value leaves the empty string,
        // which is still sent as a success.
        String result = "";
        if (params.encType == 1) {
            result = Base64.encodeToString(EncodeUtil.Encode(params.inString.getBytes()),Base64.NO_WRAP);
        } else if (params.encType == 2) {
            // Decoding expects inString as Base64 without line breaks, the form that encType 1
            // produces.
            byte[] decodedBytes = EncodeUtil.Decode(Base64.decode(params.inString,Base64.NO_WRAP));
            try {
                result = new String(decodedBytes,"utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("error whene parse string to utf-8", e);
            }
        }
        invokeCallback(jsCallback, buildSuccessMap("encrypt"), wrapOutStr(result));
    }



    private WritableNativeMap wrapOutStr(String outStr) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("outString", outStr);
        return map;
    }

    /**
     * The defaults make a call with no params encode the empty string with encType 1.
     */
    public static class EncryptParams {
        public String inString = "";
        public int encType = 1;

        public EncryptParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

}
