/*
 * Exposes a "Business" plugin to React Native with four kinds of work: Alipay payment, handing a
 * JSON job to a module-specific H5BusinessJob, reading and writing city mappings, and a native
 * region picker. Each annotated method receives the calling activity, the JS function name, a
 * parameter map and a JS callback. Most answers go through CRNPluginManager.gotoCallback, using a
 * success or failed map built from the function name and sometimes a data argument. Payment runs
 * on a background thread and is answered from the UI thread. Job and region answers arrive later
 * through listeners.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.views.ReactFragmentHolderActivity;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5CommonBusinessJob;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.citylist.CityCantonModel;
import ctrip.business.citylist.ProvinceCityModel;
import ctrip.business.citylist.ProvinceModel;
import ctrip.business.citymapping.CTCityMappingUtils;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Business API
 */
public class CRNBusinessPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Business";
    }

    /**
     * 打开支付宝支付服务
     */
    @CRNPluginMethod("openAlipay")
    public void openAlipay(final Activity activity, final String function, final ReadableMap param, final Callback callback) {

        // A null param is answered with failure code -1 before the ReadableNativeMap cast below is
        // attempted.
        if (param == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, function, "param is null"));
            return;
        }

        // The cast assumes the bridge passed a ReadableNativeMap; any other ReadableMap
        // implementation throws ClassCastException here.
        final HashMap fields = ((ReadableNativeMap) param).toHashMap();
        if (fields == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, function, "payInfo JSON is null"));
            return;
        }

        // payInfo must be a JS string, because a value of another type fails this cast. The
        // emptiness check then rejects both a missing key and "".
        final String payInfo = (String) fields.get("payInfo");
        if (TextUtils.isEmpty(payInfo)) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, function, "payInfo is null"));
            return;
        }

        // The pay call runs on its own thread, and its result is handed back on the UI thread.
        // PayTask is built from the application's current activity, not the activity argument.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CtripBaseApplication.getInstance().getCurrentActivity());
                String result = alipay.pay(payInfo, true);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK result string is passed to the callback as is, not wrapped in a
                        // success or failed map.
                        CRNPluginManager.gotoCallback(callback, result);
                    }
                });
            }
        };

        // A new thread is started for each call and nothing waits for it, so this method returns
        // before payment finishes.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @CRNPluginMethod("doBusinessJob")
    public void doBusinessJob(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        // A null param returns without invoking the callback, so the JS side gets no answer.
        if (param == null) {
            return;
        }

        // These three keys are read without hasKey checks, unlike jsonParam below.
        final int businessType = param.getInt("businessType");
        final String businessCode = param.getString("businessCode");
        final String sequenceId = param.getString("sequenceId");

        // jsonParam is optional at this point, but the else branch at the end turns its absence
        // into a "jsonParam is null" failure.
        ReadableMap jsonParam = param.hasKey("jsonParam") ? param.getMap("jsonParam") : null;
        JSONObject jsonObject = null;
        if (jsonParam != null) {
            jsonObject = ReactNativeJson.convertMapToJson(jsonParam);
        }

        // Without a jsonParam map nothing is dispatched and failure is answered.
        if (jsonObject != null) {
            H5BusinessJob h5BusinessJob = null;
            // businessType picks the job. Type 1 is built locally, and types 2 to 9 are looked up
            // through Bus routes, for example 3 resolves "flight/hybridBusinessJob". A route
            // result of another type fails the H5BusinessJob cast.
            switch (businessType) {
                case 1:
                    h5BusinessJob = new H5CommonBusinessJob();
                    break;
                case 2:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "hotel/hybridBusinessJob");
                    break;
                case 3:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "flight/hybridBusinessJob");
                    break;
                case 4:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "payment/hybridBusinessJob");
                    break;
                case 5:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "train/hybridBusinessJob");
                    break;
                case 6:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "destination/hybridBusinessJob");
                    break;
                case 7:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "schedule/hybridBusinessJob");
                    break;
                case 8:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "chat/hybridBusinessJob");
                    break;
                case 9:
                    h5BusinessJob = (H5BusinessJob) Bus.callData(null, "tour/hybridBusinessJob");
                    break;
                default:
                    // Unknown types are answered with the -201 message and return here, so they
                    // never reach the null check below.
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "(-201) businessType不支持"));
                    return;
            }

            // 不支持的业务类型或业务模块未提供实现
            if (h5BusinessJob == null) {
                // For the default branch the failure was already reported. A route that yields
                // null reports failure here.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "business job is null"));
                return;
            }

            // Only RESULT_SUCCESS is reported as success; other codes answer failure with the
            // message. jsonData is forwarded, converted to a map, either way.
            h5BusinessJob.doBusinessJob(activity, businessCode, jsonObject, new H5BusinessJob.BusinessResultListener() {
                @Override
                public void businessResult(H5BusinessJob.eBusinessResultCode resultCode, JSONObject jsonData, String message) {
                    // jsonData is converted whatever the result code is, and it travels as the
                    // callback's data argument next to the success or failed map.
                    WritableNativeMap writableMap = ReactNativeJson.convertJsonToMap(jsonData);
                    CRNPluginManager.gotoCallback(callback, resultCode == H5BusinessJob.eBusinessResultCode.RESULT_SUCCESS
                            ? CRNPluginManager.buildSuccessMap(function) : CRNPluginManager.buildFailedMap(function, message), writableMap);
                }
            });
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "jsonParam is null"));
        }
    }

    @CRNPluginMethod("appGetCityMapping")
    public void appGetCityMapping(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        // param is used without a null check. bizType goes straight to the mapping lookup.
        String bizType = param.getString("bizType");

        List cityMapping = CTCityMappingUtils.getCurrentCityMappingLocations(bizType);
        HashMap params = new HashMap();
        params.put("cityMapping", params);
        // The mapping list itself is passed as the callback's data argument.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), cityMapping);
    }

    @CRNPluginMethod("appSetCityMapping")
    public void appSetCityMapping(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        // globalId and geocategoryid must both be ints. Success is answered once the mapping is set.
        int geoId = param.getInt("globalId");
        String bizType = param.getString("bizType");
        String sourceType = param.getString("sourceType");

        // The argument order is globalId, geocategoryid, sourceType, bizType.
        CTCityMappingUtils.setCityMapping(geoId, param.getInt("geocategoryid"), sourceType, bizType);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
    }

    @CRNPluginMethod("chooseRegion")
    public void chooseRegion(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        // Opens the region picker and answers from its listener. resultCode is not inspected, and
        // only the returned objects decide success.
        ReactFragmentHolderActivity.start(activity, new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String resultCode, Object... objects) {
                // Only null or empty arrays are caught here. An array of one or two items makes
                // objects[1] or objects[2] throw, and that lands in the catch below as an
                // exception failure.
                if (objects == null || objects.length == 0) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "native region return null"));
                    return;
                }
                try {
                    // The order expected is province, city, canton. A wrong type at any position
                    // throws ClassCastException, which is reported as failure.
                    ProvinceModel provinceModel = (ProvinceModel) objects[0];
                    ProvinceCityModel cityModel = (ProvinceCityModel) objects[1];
                    CityCantonModel cantonModel = (CityCantonModel) objects[2];

                    WritableNativeMap map = new WritableNativeMap();
                    // Each level is optional. If only provinceModel is non-null, the map holds
                    // just provinceID and provinceName.
                    if (provinceModel != null) {
                        map.putString("provinceID", provinceModel.getId());
                        map.putString("provinceName", provinceModel.getName());
                    }

                    if (cityModel != null) {
                        map.putString("cityID", cityModel.getCityId());
                        map.putString("cityName", cityModel.getCityName());
                    }

                    if (cantonModel != null) {
                        map.putString("cantonID", cantonModel.getCanton());
                        map.putString("cantonName", cantonModel.getCantonName());
                    }
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), map);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes a failure carrying its message, so the callback is
                    // still answered once.
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "native region exception:" + e.getMessage()));
                }
            }
        });
    }
}
