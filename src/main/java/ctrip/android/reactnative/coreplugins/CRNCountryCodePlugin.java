/*
 * Opens the country calling-code picker from another module through the Bus router and returns the
 * chosen country to JS. selectCountryCode prefills a CountryCodeInfoModel from the request. The
 * router's selection callback serializes the chosen model to JSON and answers JS with a success
 * status.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.country.GetCountryCode;
import ctrip.business.login.CtripLoginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.HashMap;

import org.json.JSONObject;

public class CRNCountryCodePlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "CountryCode";
    }

    /**
     * 选择国家、区号。
     *
     * @param activity
     * @param function
     * @param requestData {
     *                    countryCode: number, //国家区号
     *                    showName: string, //显示用国家名称
     *                    needSMS: number //是否发送验证码}
     * @param callback
     */
    @CRNPluginMethod("selectCountryCode")
    public void selectCountryCode(Activity activity, String function, ReadableMap requestData, final Callback callback) {
        // toHashMap yields Double for every JS number, so the codes are cast to double first and
        // then narrowed to int; for example, 86.0 becomes 86.
        HashMap<String, Object> infoMap = ((ReadableNativeMap) requestData).toHashMap();

        // Only a non-empty request opens the picker.
        if (!infoMap.isEmpty()) {
            final GetCountryCode.CountryCodeInfoModel model = new GetCountryCode.CountryCodeInfoModel();
            // A value of another type stops the filling at that field; fields already set are
            // kept, and the picker still opens.
            try {
                model.code = (int) ((double) infoMap.get("countryCode"));
                model.cn = (String) infoMap.get("showName");
                model.open = (int) ((double) infoMap.get("needSMS"));

            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            Bus.callData(activity, "login/selectCountryCode", model, new CtripLoginManager.CountryCodeSelCallBack() {
                @Override
                public void onItemClick(GetCountryCode.CountryCodeInfoModel model) {
                    // The model received here is the chosen one; its parameter name shadows the
                    // prefilled outer model.
                    JSONObject jsonObject = model.toJSONString(model);
                    callback.invoke(CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(jsonObject));
                }
            });

        }
    }

}
