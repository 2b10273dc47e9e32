/*
 * Reports the app's server environment and the device's network type to JS, each answered with a
 * success map and a result map.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import org.json.JSONObject;

/**
 * 设备环境
 */
public class CRNEnvPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Env";
    }

    /**
     * 获取当前环境
     *
     * @param activity
     * @param funcName
     * @param param    {}
     * @param callback {envType: uat、fat、prd、battle}
     */
    @CRNPluginMethod("getEnv")
    public void getEnv(Activity activity, String funcName, ReadableMap param, Callback callback) {
        WritableNativeMap resultMap = null;

        WritableNativeMap successMap = CRNPluginManager.buildSuccessMap("getEnv");
        try {
            JSONObject envJson = new JSONObject();
            // "prd" is the fallback. The checks run in the order FAT, UAT, Baolei, and the first
            // match wins.
            String envType = "prd";
            if (Env.isFAT()) {
                envType = "fat";
            } else if (Env.isUAT()) {
                envType = "uat";
            } else if (Env.isBaolei()) {
                envType = "battle";
            }
            envJson.put("envType", envType);
            resultMap = ReactNativeJson.convertJsonToMap(envJson);
        } catch (Exception e) {
            // On an exception resultMap stays null, and the success map is still sent with a null
            // data argument.
            LogUtil.e("error when convertJsonToMap", e);
        }
        // A null callback is tolerated here but not in getNetworkType.
        if (callback != null) {
            callback.invoke(successMap, resultMap);
        }
    }

    /**
     * 获取网络状态
     *
     * @param activity
     * @param funcName
     * @param param    {}
     * @param callback {networkType: String}
     */
    @CRNPluginMethod("getNetworkType")
    public void getNetworkType(Activity activity, String funcName, ReadableMap param, Callback callback) {
        WritableMap resultMap = Arguments.createMap();
        // The value is whatever string NetworkStateUtil reports, passed through unchanged.
        resultMap.putString("networkType", NetworkStateUtil.getNetworkTypeInfo());
        callback.invoke(CRNPluginManager.buildSuccessMap(funcName), resultMap);
    }
}
