/*
 * Handles the ABTesting plugin's getABTestingInfo. It looks up an experiment result by code and
 * statistics metadata, then sends its fields back through CRNPluginManager's callback helpers as a
 * success map plus data, or as a failure map when nothing is found.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.Map;

public class CRNABTestPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "ABTesting";
    }

    @CRNPluginMethod("getABTestingInfo")
    public void getABTestingInfo(Activity activity, String method, ReadableMap param, Callback callback) {
        ABTestParams params = ReactNativeJson.convertToPOJO(param, ABTestParams.class);
        // The lookup is keyed by expCode, and statisticsMeta is passed along unchanged. A null
        // result triggers the failure branch.
        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(params.expCode, params.statisticsMeta);
        if (model != null) {
            WritableNativeMap writableMap = new WritableNativeMap();
            writableMap.putString("ExpCode", model.expCode);
            writableMap.putString("BeginTime", model.beginTime);
            writableMap.putString("EndTime", model.endTime);
            writableMap.putString("ExpVersion", model.expVersion);
            writableMap.putString("ExpDefaultVersion", model.expDefaultVersion);
            writableMap.putBoolean("State", model.state);
            // attrs is converted from JSON into a native map, so JavaScript receives nested values
            // and not a string.
            writableMap.putMap("Attrs", ReactNativeJson.convertJsonToMap(model.attrs));
            writableMap.putString("ExpResult", model.expResult);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getABTestingInfo"), writableMap);
        } else {
            // This branch sends no data argument, only the failure map with the message "no
            // model".
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("getABTestingInfo", "no model"));
        }
    }

    /**
     * convertToPOJO fills these public fields by name, so the JS keys must be expCode and
     * statisticsMeta.
     */
    public static class ABTestParams {
        public String expCode;
        public Map<String, Object> statisticsMeta;
    }
}
