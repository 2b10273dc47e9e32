/*
 * Exposes one bridge call, getABTestingInfo, which looks up an experiment result by its code and
 * returns its fields to JavaScript. The call's params are mapped onto ABTestParams, and expCode
 * and statisticsMeta are passed to the A/B testing manager singleton. A found result is copied
 * field by field into a map whose keys start with a capital letter. A missing result is reported
 * through a failure map with the reason "no model", and any other method name gets no callback.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.sender.commonality.httpsender.system.CtripABTestingManager;

import java.util.Map;

import org.json.JSONException;

public class CRNABTestPlugin extends CRNPlugin {
    public CRNABTestPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "ABTesting";
    }

    @Override
    public void callFunction(String methodName, ReadableMap jsonObject, Callback jsCallback) {
        // 根据expCode返回模型
        if (isFunctionMatch(methodName, "getABTestingInfo")) {
            ABTestParams params = ReactNativeJson.convertToPOJO(jsonObject, ABTestParams.class);
            final CtripABTestingManager.CtripABTestResultModel resultModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(params.expCode, params.statisticsMeta);
            if (resultModel != null) {
                WritableNativeMap map = new WritableNativeMap();

                map.putString("ExpCode", resultModel.expCode);
                map.putString("BeginTime", resultModel.beginTime);
                map.putString("EndTime", resultModel.endTime);
                map.putString("ExpVersion", resultModel.expVersion);
                map.putString("ExpDefaultVersion", resultModel.expDefaultVersion);
                map.putBoolean("State", resultModel.state);
                try {
                    // If the attrs JSON cannot be converted, the error is only logged and the map
                    // is still returned, just without an Attrs entry.
                    map.putMap("Attrs", ReactNativeJson.convertJsonToMap(resultModel.attrs));
                } catch (JSONException e) {
                    LogUtil.e("error when set Atrrs", e);
                }
                map.putString("ExpResult", resultModel.expResult);
                // Success is reported as two callback arguments: the status map first, then the
                // result fields.
                invokeCallback(jsCallback, buildSuccessMap("getABTestingInfo"), map);
            } else {
                invokeCallback(jsCallback, buildFailedMap("getABTestingInfo", "no model"));
            }
        }
    }

    /**
     * Target of convertToPOJO for the call's params; statisticsMeta is handed to the manager next
     * to expCode.
     */
    public static class ABTestParams {
        public String expCode;
        public Map<String, Object> statisticsMeta;

        public ABTestParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }
}
