/*
 * Reports the app's configured environment to the JS "Env" plugin as a short string. callFunction
 * posts its work to the UI thread with UiHandler.post. There, getEnv maps
 * ConfigSettingUtil.getEnvironment() to an envType value and passes a success map plus a data map
 * to the JS callback. Function names other than getEnv are ignored, and their callback is never
 * invoked.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.activity.task.UiHandler;
import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import org.json.JSONObject;

/**
 * Env 环境标记插件
 *
 */
public class CRNEnvPlugin extends CRNPlugin {

    public CRNEnvPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Env";
    }

    @Override
    public void callFunction(final String function, ReadableMap params,
            final Callback callback) {

        // The name check happens inside the posted Runnable, so it runs on the UI thread after
        // callFunction has returned.
        UiHandler.post(new Runnable() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {
                if (isFunctionMatch(function, "getEnv")) {
                    getEnv(callback);
                }
            }
        });
    }

    private void getEnv(Callback callback) {
        WritableNativeMap map = buildSuccessMap("getEnv");
        WritableNativeMap data = null;
        try {
            JSONObject dataJson = new JSONObject();
            // Starts as prd, so any environment value without a case below also reports prd; LPT
            // is reported as battle.
            String type = "prd";
            switch (ConfigSettingUtil.getEnvironment()) {
                case FAT:
                    type = "fat";
                    break;
                case UAT:
                    type = "uat";
                    break;
                case PRO:
                    type = "prd";
                    break;
                case LPT:
                    type = "battle";
                    break;
            }
            dataJson.put("envType", type);
            data = ReactNativeJson.convertJsonToMap(dataJson);
        } catch (Exception e) {
            LogUtil.e("error when convertJsonToMap", e);
        }
        if (callback != null) {
            callback.invoke(map, data);
        }
    }

}
