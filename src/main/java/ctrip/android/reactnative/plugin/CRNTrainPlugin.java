/*
 * Routes four train functions from React Native to bus endpoints, matching each name
 * case-insensitively; an empty or unknown name does nothing. getStationList is synchronous and
 * wraps the station list as {"trainBusinessObj":{"data":[...]}}. callJSMethod expects a JSONObject
 * result and sends it as a map after a success map. callNativeUI and callNativeData send back the
 * bus result code and the string form of the first value. Each branch catches its own errors and
 * reports them through the same callback.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.bus.BusObject;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRNTrainPlugin extends CRNPlugin {
    public CRNTrainPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Train";
    }

    @Override
    public void callFunction(final String function, ReadableMap param, final Callback callback) {
        if (StringUtil.emptyOrNull(function)) {
            return;
        }
        if ("getStationList".equalsIgnoreCase(function)) {
            Object stationListObj = Bus.callData(CtripBaseApplication.getInstance().getCurrentActivity(), "train/get_station_list_2");
            JSONObject returnDataJson = new JSONObject();
            try {
                JSONObject returnData = new JSONObject();
                // Anything that is not a JSONArray, including null, is replaced by an empty array,
                // so a success reply always carries a data array.
                if (stationListObj instanceof JSONArray) {
                    returnData.put("data", stationListObj);
                } else {
                    returnData.put("data", new JSONArray());
                }
                returnDataJson.put("trainBusinessObj", returnData);
                // The callback gets two arguments: the success map for the function, and the
                // converted JSON, e.g. {"trainBusinessObj":{"data":[]}} when no list came back.
                callback.invoke(buildSuccessMap(function), ReactNativeJson.convertJsonToMap(returnDataJson));
            } catch (Exception e) {
                // On failure the second argument is null, and the message comes from the
                // exception.
                callback.invoke(buildFailedMap(function, e.getMessage()), null);
            }
        } else if ("callJSMethod".equalsIgnoreCase(function)) {
            BusObject.AsyncCallResultListener asyncListener = new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void asyncCallResult(String resultCode, Object... data) {
                    try {
                        // A missing value or a result that is not a JSONObject throws here and
                        // becomes a failed map with the exception message.
                        JSONObject returnData = (JSONObject) data[0];
                        callback.invoke(buildSuccessMap(function), ReactNativeJson.convertJsonToMap(returnData));
                    } catch (Exception e) {
                        callback.invoke(buildFailedMap(function, e.getMessage()));
                    }
                }
            };
            // The function name is not passed here; the endpoint receives only the params map.
            Bus.asyncCallData(CtripBaseApplication.getInstance().getCurrentActivity(),
                    "train/call_js_method", asyncListener, ReactNativeJson.toHashMap(param));
        } else if ("callNativeUI".equalsIgnoreCase(function)) {
            BusObject.AsyncCallResultListener asyncListener = new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void asyncCallResult(String resultCode, Object... data) {
                    try {
                        // The result code is passed unchanged. A null or empty result throws and
                        // is answered with 0 and the exception message.
                        callback.invoke(resultCode, data[0].toString());
                    } catch (Exception e) {
                        callback.invoke(0, e.getMessage());
                    }
                }
            };
            Bus.asyncCallData(CtripBaseApplication.getInstance().getCurrentActivity(),
                    "train/call_native_ui_from_crn", asyncListener, ReactNativeJson.toHashMap(param));
        } else if ("callNativeData".equalsIgnoreCase(function)) {
            BusObject.AsyncCallResultListener asyncListener = new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void asyncCallResult(String resultCode, Object... data) {
                    try {
                        // Same reply shape as callNativeUI; only the endpoint differs.
                        callback.invoke(resultCode, data[0].toString());
                    } catch (Exception e) {
                        callback.invoke(0, e.getMessage());
                    }
                }
            };
            Bus.asyncCallData(CtripBaseApplication.getInstance().getCurrentActivity(),
                    "train/call_native_data_from_crn", asyncListener, ReactNativeJson.toHashMap(param));
        }
    }
}
