/*
 * Gives JS the current UBT page information. The page map from UBTMobileAgent is serialized with
 * fastjson and parsed back into a JSONObject, so ReactNativeJson can turn it into a bridge map.
 * When there is no current page, no callback is made.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.Map;

public class CRNUBTPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "UBT";
    }

    @CRNPluginMethod("getCurrentPageInfo")
    public void getCurrentPageInfo(Activity currentActivity, String name, ReadableMap params, Callback callback) {
        Map currentPage = UBTMobileAgent.getInstance().getCurrentPage();
        if (currentPage != null) {
            String pageJson = JSON.toJSONString(currentPage);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name), ReactNativeJson.convertJsonToMap(JSON.parseObject(pageJson)));
        }
    }

}
