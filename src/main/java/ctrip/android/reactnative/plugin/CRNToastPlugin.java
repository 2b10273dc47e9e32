/*
 * Shows a toast with the text from the params when React Native calls "show", and ignores every
 * other function name. The params are converted to a ToastBean, and only a failed conversion calls
 * back, with "params error".
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.core.util.CommonUtil;
import ctrip.foundation.util.EncodeUtil;

public class CRNToastPlugin extends CRNPlugin {
    public CRNToastPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Toast";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "show")) {
            showToastWithText(function, param, callback);
        }
    }

    /**
     * show toast with text msg
     * @param function method name
     * @param param params
     * @param callback callback
     */
    private void showToastWithText(String function, ReadableMap param, Callback callback) {

        ToastBean toast = ReactNativeJson.convertToPOJO(param, ToastBean.class);

        if (toast == null) {
            invokeCallback(callback, buildFailedMap(function, "params error"));
        } else {
            // Only text is used, and on success the callback is not invoked.
            CommonUtil.showToast(toast.text);
        }

    }

    /**
     * Filled by convertToPOJO from the params keys of the same name; it is private, so only this
     * plugin builds it.
     */
    private static class ToastBean {
        public String text;
        public int duration;

        private ToastBean() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }
}
