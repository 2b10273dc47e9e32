/*
 * Bridges several business services to JS. openAlipay validates the request, runs the Alipay
 * payment on a background thread and posts the raw result string back on the UI thread.
 * doBusinessJob picks an H5BusinessJob by numeric business type: either the shared common job or
 * one fetched from another module through the Bus router. It then relays that job's result
 * listener to the JS callback. The two city-mapping methods read or write the app's city mapping
 * for a business type and answer with a success status.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5CommonBusinessJob;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.citymapping.CTCityMappingUtils;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * CRN内H5业务代码 通过H5使用业务方API
 */

public class CRNBusinessPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Business";
    }


    /**
     * 调用支付宝
     *
     * @param activity
     * @param functionName
     * @param requestData  {payInfo string: 支付信息}
     * @param callback
     */
    @CRNPluginMethod("openAlipay")
    public void openAlipay(Activity activity, final String functionName, ReadableMap requestData, final Callback callback) {
        // Each failed check answers with code -1 and its own message, then returns, so the
        // callback is invoked only once.
        if (requestData == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, functionName, "param is null"));
            return;
        }
        // The cast assumes the bridge passed a native map; toHashMap turns the request into plain
        // Java values so payInfo can be read as a String.
        HashMap<String, Object> payMap = ((ReadableNativeMap) requestData).toHashMap();
        if (payMap == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, functionName, "payInfo JSON is null"));
            return;
        }

        final String payInfo = (String) payMap.get("payInfo");
        if (TextUtils.isEmpty(payInfo)) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, functionName, "payInfo is null"));
            return;
        }

        // The Alipay SDK's pay call waits for the payment flow to finish, so it runs on its own
        // thread. PayTask is built with the foreground activity, not the activity passed in.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CtripBaseApplication.getInstance().getCurrentActivity());
                // 调用支付接口
                final String result = alipay.pay(payInfo, true);
                // The result is handed over on the UI thread without being wrapped: JS receives
                // the SDK's result string as the only argument, with no status map.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CRNPluginManager.gotoCallback(callback, result);
                    }
                });
            }
        };
        payThread.start();
    }

    /**
     * 根据业务类型调用不同的方法
     *
     * @param currentActivity
     * @param function
     * @param requestData
     * @param callback
     */
    @CRNPluginMethod("doBusinessJob")
    public void doBusinessJob(Activity currentActivity, final String function, ReadableMap requestData, final Callback callback) {
        // businessJob stays null unless jsonParam is present and the type maps to a job; that null
        // is what sends the generic failure further down.
        H5BusinessJob businessJob = null;
        if (requestData != null) {
            int businessType = requestData.getInt("businessType");//依次> 1:公共 2:酒店, 3:机票, 4:支付, 5:火车, 6:目的地, 7:行程, 8:沟通, 9:度假
            String businessCode = requestData.getString("businessCode");//业务code
            String sequenceId = requestData.getString("sequenceId");//标志id
            // jsonParam is optional in the map, but without it no job is chosen at all.
            ReadableMap jsonParamMap = requestData.hasKey("jsonParam") ? requestData.getMap("jsonParam") : null;//参数
            JSONObject jsonParam = null;
            if (jsonParamMap != null) {
                jsonParam = ReactNativeJson.convertMapToJson(jsonParamMap);
            }

            if (jsonParam != null) {
                // Type 1 is built here; every other supported type is fetched by route name from
                // its own module, and the cast assumes that module returns an H5BusinessJob or
                // null.
                switch (businessType) {
                    case 1:
                        businessJob = new H5CommonBusinessJob();
                        break;
                    case 2:
                        businessJob = (H5BusinessJob) Bus.callData(null, "hotel/hybridBusinessJob");
                        break;
                    case 3:
                        businessJob = (H5BusinessJob) Bus.callData(null, "flight/hybridBusinessJob");
                        break;
                    case 4:
                        businessJob = (H5BusinessJob) Bus.callData(null, "payment/hybridBusinessJob");
                        break;
                    case 5:
                        businessJob = (H5BusinessJob) Bus.callData(null, "train/hybridBusinessJob");
                        break;
                    case 6:
                        businessJob = (H5BusinessJob) Bus.callData(null, "destination/hybridBusinessJob");
                        break;
                    case 7:
                        businessJob = (H5BusinessJob) Bus.callData(null, "schedule/hybridBusinessJob");
                        break;

                    case 8:
                        businessJob = (H5BusinessJob) Bus.callData(null, "chat/hybridBusinessJob");
                        break;
                    case 9:
                        businessJob = (H5BusinessJob) Bus.callData(null, "tour/hybridBusinessJob");
                        break;
                    // An unsupported type answers with the -201 message and returns at once, so
                    // the null-job branch below cannot send a second failure.
                    default:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "(-201) businessType不支持"));
                        return;
                }
            }

            if (businessJob != null) {
                // businessCode selects the operation inside the chosen job, and the activity
                // passed in is forwarded as its context.
                businessJob.doBusinessJob(currentActivity, businessCode, jsonParam, new H5BusinessJob.BusinessResultListener() {
                    @Override
                    public void businessResult(H5BusinessJob.eBusinessResultCode code, JSONObject codeInfo, String error) {

                        // The listener may fire later. RESULT_SUCCESS gives a success status and
                        // any other code gives a failed one carrying error; codeInfo is passed as
                        // data in both cases.
                        CRNPluginManager.gotoCallback(callback, code == H5BusinessJob.eBusinessResultCode.RESULT_SUCCESS
                                ? CRNPluginManager.buildSuccessMap(function) : CRNPluginManager.buildFailedMap(function, error), codeInfo);

                    }
                });
            } else {
                // Without jsonParam, or when the module returns no job, the caller still gets an answer.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "jsonParam or business job is null"));
            }
        }

    }

    /**
     * 获取App 的cityMapping
     *
     * @param activity
     * @param function
     * @param requestData {
     *                    bizType: 业务类型},
     * @param callback
     */
    @CRNPluginMethod("appGetCityMapping")
    public void appGetCityMapping(Activity activity, String function, ReadableMap requestData, Callback callback) {
        String bizType = requestData.getString("bizType");
        List<?> locationList = CTCityMappingUtils.getCurrentCityMappingLocations(bizType);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cityMapping", locationList);
        // The locations found for bizType are sent directly as the callback data, after the
        // success status.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), locationList);
    }

    /**
     * 设置城市映射
     *
     * @param activity
     * @param function
     * @param requestData {
     *                    globalId number: GEOID,
     *                    geocategoryid number,
     *                    bizType string: 业务类型,
     *                    sourceType string: 数据来源}
     * @param callback
     */
    @CRNPluginMethod("appSetCityMapping")
    public void appSetCityMapping(Activity activity, String function, ReadableMap requestData, Callback callback) {
        // setCityMapping takes geocategoryid before sourceType and bizType, which is a different
        // order from the reads here.
        int globalId = requestData.getInt("globalId");
        String bizType = requestData.getString("bizType");
        String sourceType =requestData.getString("sourceType");// 数据来源
        int geocategoryid = requestData.getInt("geocategoryid");
        CTCityMappingUtils.setCityMapping(globalId, geocategoryid, sourceType, bizType);
        // The success answer is sent right after the write and carries no data.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
    }
}
