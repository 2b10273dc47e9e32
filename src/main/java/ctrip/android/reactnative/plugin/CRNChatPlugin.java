/*
 * Answers getUnReadMessages with the unread-message JSON from ChatUtil, converted to a bridge map.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.core.util.ChatUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import org.json.JSONObject;

public class CRNChatPlugin extends CRNPlugin{
    public CRNChatPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }


    @Override
    public String getPluginName() {
        return "Chat";
    }

    @Override
    public void callFunction(String methodName, ReadableMap jsonObject, Callback jsCallback) {
        // This matches with equalsIgnoreCase, and the success map is built from methodName as
        // received, so its case follows the caller.
        if (methodName.equalsIgnoreCase("getUnReadMessages")) {

            JSONObject unreadMessagesJson =  ChatUtil.returnChatHasMessage();
            WritableNativeMap successMap = buildSuccessMap(methodName);

            WritableNativeMap map = null;
            // If conversion fails, the error is logged and the success map is still sent, paired
            // with a null result.
            try {
                map = ReactNativeJson.convertJsonToMap(unreadMessagesJson);
            } catch (Exception e) {
                LogUtil.e("error when covertJsonToMap", e);
            }

            if (jsCallback != null) {
                jsCallback.invoke(successMap, map);
            }
        }
    }
}
