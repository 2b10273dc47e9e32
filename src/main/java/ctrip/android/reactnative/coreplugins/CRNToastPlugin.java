/*
 * Shows a text toast requested from React Native through CommonUtil.showToast; only a failed
 * conversion of the parameters is reported back, and a shown toast does not call the callback.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;

public class CRNToastPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Toast";
    }

    @CRNPluginMethod("show")
    public void show(final Activity activity, final String function, ReadableMap param, Callback callback) {
        ToastBean toastBean = ReactNativeJson.convertToPOJO(param, ToastBean.class);
        // A null bean means the map could not be converted; it is answered with a failure naming
        // the called function.
        if (toastBean == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "params error"));
            return;
        }
        CommonUtil.showToast(toastBean.text);
    }

    private static class ToastBean {
        public String text;
        public int duration;
    }
}
