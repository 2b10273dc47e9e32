/*
 * Serves the ABTesting bridge call getABTestingInfo. The JS request is converted into
 * ABTestParams, and its experiment code and statistics metadata are passed to the A/B testing
 * manager. The result model that comes back is copied field by field into a map for the JS
 * callback. When the manager returns no model, JS gets a failed status with the message "no model"
 * and no data.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.abtest.CtripABTestingManager;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.Map;

public class CRNABTestPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "ABTesting";
    }

    /**
     * 获取本规AB实验信息
     *
     * @param activity
     * @param functionName
     * @param requestData
     * @param callback
     * @return_data{ExpCode string: 实验编号
     * BeginTime string: 实验开始时间
     * EndTime string: 实验结束时间
     * ExpVersion string: 实验版本
     * ExpDefaultVersion string: 默认版本
     * State boolean: 是否有效
     * Attrs object: 附加属性 key-value
     * ExpResult string: 实验组
     * }
     */
    @CRNPluginMethod("getABTestingInfo")
    public void getABTestingInfo(Activity activity, String functionName, ReadableMap requestData, Callback callback) {
        // The request keys must be named expCode and statisticsMeta to fill the matching public
        // fields of ABTestParams.
        ABTestParams params = ReactNativeJson.convertToPOJO(requestData, ABTestParams.class);

        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance()
                .getABTestResultModelByExpCode(params.expCode, params.statisticsMeta);
        if (model != null) {
            WritableNativeMap map = new WritableNativeMap();
            map.putString("ExpCode", model.expCode);
            map.putString("BeginTime", model.beginTime);
            map.putString("EndTime", model.endTime);
            map.putString("ExpVersion", model.expVersion);
            map.putString("ExpDefaultVersion", model.expDefaultVersion);
            map.putBoolean("State", model.state);
            // Attrs goes through the JSON-to-map helper, so it reaches JS as a nested object
            // rather than as a string.
            map.putMap("Attrs", ReactNativeJson.convertJsonToMap(model.attrs));
            map.putString("ExpResult", model.expResult);
            // On success the status map carries the method name, and the filled map goes as the
            // second argument.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getABTestingInfo"), map);
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("getABTestingInfo", "no model"));
        }
    }

    /**
     * Target type for the request conversion; statisticsMeta is forwarded as-is to the manager
     * lookup together with expCode.
     */
    public static class ABTestParams {
        public String expCode;
        public Map<String, Object> statisticsMeta;
    }
}
