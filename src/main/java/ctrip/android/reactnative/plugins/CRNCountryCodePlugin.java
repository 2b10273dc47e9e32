package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.login.CtripLoginManager;
import ctrip.business.login.GetCountryCode;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 选择国际区号
 */
public class CRNCountryCodePlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "CountryCode";
    }

    @CRNPluginMethod("selectCountryCode")
    public void selectCountryCode(Activity activity, final String function, ReadableMap param, final Callback callback) {
        // A null or non-native map throws here. An empty map does nothing and never calls back.
        HashMap fields = ((ReadableNativeMap) param).toHashMap();
        if (!fields.isEmpty()) {
            GetCountryCode.CountryCodeInfoModel currentAreaCodeModel = new GetCountryCode.CountryCodeInfoModel();
            try {
                // JS numbers arrive as Double, so they are unboxed and truncated: 86.0 becomes 86.
                // A field of another type or a missing numeric field (null unboxed) stops here.
                // Fields set before it keep their values and the rest stay at defaults.
                currentAreaCodeModel.code = (int) ((double) fields.get("countryCode"));
                currentAreaCodeModel.cn = (String) fields.get("showName");
                currentAreaCodeModel.open = (int) ((double) fields.get("needSMS"));
            } catch (ClassCastException | NullPointerException e) {
                e.printStackTrace();
            }
            Bus.callData(activity, "login/selectCountryCode", currentAreaCodeModel, new CtripLoginManager.CountryCodeSelCallBack() {
                @Override
                public void onItemClick(GetCountryCode.CountryCodeInfoModel areaCodeModel) {
                    JSONObject jsonObject = areaCodeModel.toJSONString(areaCodeModel);
                    // 将选中的区号回传给RN
                    callback.invoke(CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(jsonObject));
                }
            });
        }
    }
}
