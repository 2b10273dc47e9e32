/*
 * Shows a native toast with the text sent from JS. When the conversion to ToastBean succeeds, the
 * toast is shown and the callback is not invoked. Only a null bean produces a "params error"
 * failure under the calling method's name.
 */
package ctrip.android.reactnative.plugins;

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
    public void show(Activity currentActivity, String name, ReadableMap params, Callback callback) {
        ToastBean toastBean = ReactNativeJson.convertToPOJO(params, ToastBean.class);
        if (toastBean != null) {
            CommonUtil.showToast(toastBean.text);
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(name, "params error"));
        }
    }

    private static class ToastBean {
        public String text;
        public int duration;
    }

}
