/*
 * Reports runtime environment facts to JavaScript under plugin "Env": the current environment type
 * as a short label, and the network type. getEnv maps Env.getEnvType() to a label, wraps it in
 * JSON and converts that to a bridge map. getNetworkType reads NetworkStateUtil directly.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.Env;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import org.json.JSONObject;

public class CRNEnvPlugin implements CRNPlugin {
    @CRNPluginMethod("getEnv")
    public void getEnv(Activity activity, String name, ReadableMap data, Callback callback) {
        WritableNativeMap envMap = null;
        WritableNativeMap successMap = CRNPluginManager.buildSuccessMap("getEnv");
        try {
            // Starts as "prd", so any env type not matched below is reported as production. LPT is
            // reported as "battle".
            String envType = "prd";
            switch (Env.getEnvType()) {
                case FAT:
                    envType = "fat";
                    break;
                case UAT:
                    envType = "uat";
                    break;
                case PRO:
                    envType = "prd";
                    break;
                case LPT:
                    envType = "battle";
                    break;
            }
            JSONObject envJson = new JSONObject();
            envJson.put("envType", envType);
            envMap = ReactNativeJson.convertJsonToMap(envJson);
        } catch (Exception e) {
            LogUtil.e("error when convertJsonToMap", e);
        }
        // If the JSON conversion throws, envMap stays null and the callback still receives the
        // success map with a null second argument.
        if (callback != null) {
            callback.invoke(successMap, envMap);
        }
    }

    @CRNPluginMethod("getNetworkType")
    public void getNetworkType(Activity activity, String name, ReadableMap data, Callback callback) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putString("networkType", NetworkStateUtil.getNetworkTypeInfo());
        // Unlike getEnv, the success map is keyed by the incoming method name, and callback is not
        // null-checked.
        callback.invoke(CRNPluginManager.buildSuccessMap(name), resultMap);
    }

    @Override
    public String getPluginName() {
        return "Env";
    }

}
