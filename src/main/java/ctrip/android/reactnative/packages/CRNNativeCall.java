/*
 * Gives JavaScript a module named "CRNNativeCall" that forwards plugin calls to the
 * CRNPluginManager singleton along with the current activity. It also handles script errors
 * reported from JavaScript. errorHandler logs the error as a trace. When the current screen is a
 * CRNBaseActivity, it finishes that screen and relaunches it with its own intent if its JS had
 * already loaded.
 */
package ctrip.android.reactnative.packages;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.ubt.CtripActionLogUtil;
import ctrip.crn.proxy.utils.ReactNativeJson;

public class CRNNativeCall extends ReactContextBaseJavaModule {

    public CRNNativeCall(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CRNNativeCall";
    }


    @ReactMethod
    public void callNativeWithCallback(String pluginName, String functionName, ReadableMap args, Callback callback) {
        try {
            // Whether a handler was found is ignored; any Throwable from the lookup or the call is
            // printed and not passed back to JavaScript.
            CRNPluginManager.get().invokeCallback(getCurrentActivity(), pluginName, functionName, args, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void callNative(String pluginName, String functionName, ReadableMap args) {
        // Unlike the callback variant, this passes no callback and does not catch errors itself.
        CRNPluginManager.get().invokeCallback(getCurrentActivity(), pluginName, functionName, args, null);
    }

    @ReactMethod
    public void errorHandler(ReadableMap info) {
        CtripActionLogUtil.logTrace("crn_error", ReactNativeJson.toHashMap(info));
        if (getCurrentActivity() instanceof CRNBaseActivity) {
            CRNBaseActivity activity = (CRNBaseActivity) getCurrentActivity();
            if (activity.isJSLoaded()) {
                // 失败后重新打开自己，并销毁自己
                Intent intent = activity.getIntent();
                activity.finish();
                activity.startActivity(intent);
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }
}
