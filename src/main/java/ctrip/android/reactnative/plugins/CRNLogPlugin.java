/*
 * Forwards logging calls from JavaScript to native telemetry utilities under plugin "Log". Each
 * method pulls an optional "info" map and a name or value from the bridge map, and hands them to
 * LogUtil or CtripActionLogUtil. Every action except logOrder is also mirrored to
 * CRNLogClient.wsUBTLog. Each method answers the callback with a success map named after the
 * incoming action. Any action without its own method reaches the "*" entry and gets a failed map.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.business.ubt.CtripActionLogUtil;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

public class CRNLogPlugin implements CRNPlugin {

    @CRNPluginMethod("logTrace")
    public void logTrace(Activity activity, String name, ReadableMap data, Callback callback) {
        // A missing "info" key passes null to toHashMap. Trace, code, page and JS logs use
        // toHashMap, while metric and monitor logs use toStringHashMap.
        HashMap info = ReactNativeJson.toHashMap(data.hasKey("info") ? data.getMap("info") : null);
        // Names here go through checkValidString, whereas trackJSLog and logOrder read their
        // strings directly with getString.
        String traceName = CRNPluginManager.checkValidString(data, "traceName");
        if (info != null) {
            LogUtil.logTrace(traceName, info);
        } else {
            LogUtil.logTrace(traceName, null);
        }
        CRNLogClient.wsUBTLog("logTrace", info);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
    }

    @CRNPluginMethod("logMetric")
    public void logMetric(Activity activity, String name, ReadableMap data, Callback callback) {
        HashMap info = ReactNativeJson.toStringHashMap(data.hasKey("info") ? data.getMap("info") : null);
        String metricName = CRNPluginManager.checkValidString(data, "metricName");
        // The value is read through checkValidDouble and passed on as a Number together with the
        // string-valued info.
        Number metricValue = CRNPluginManager.checkValidDouble(data, "metricValue");
        LogUtil.logMetrics(metricName, metricValue, info);
        CRNLogClient.wsUBTLog("logMetric", info);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
    }

    @CRNPluginMethod("logCode")
    public void logCode(Activity activity, String name, ReadableMap data, Callback callback) {
        HashMap info = ReactNativeJson.toHashMap(data.hasKey("info") ? data.getMap("info") : null);
        String code = CRNPluginManager.checkValidString(data, "code");
        CtripActionLogUtil.logCode(code, info);
        CRNLogClient.wsUBTLog("logCode", info);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
    }

    @CRNPluginMethod("logMonitor")
    public void logMonitor(Activity activity, String name, ReadableMap data, Callback callback) {
        HashMap info = ReactNativeJson.toStringHashMap(data.hasKey("info") ? data.getMap("info") : null);
        String monitorName = CRNPluginManager.checkValidString(data, "monitorName");
        Number monitorValue = CRNPluginManager.checkValidDouble(data, "monitorValue");
        LogUtil.logMonitor(monitorName, monitorValue, info);
        CRNLogClient.wsUBTLog("logMonitor", info);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
    }

    @CRNPluginMethod("logPage")
    public void logPage(Activity activity, String name, ReadableMap data, Callback callback) {
        HashMap info = ReactNativeJson.toHashMap(data.hasKey("info") ? data.getMap("info") : null);
        String page = CRNPluginManager.checkValidString(data, "page");
        CtripActionLogUtil.logPage(page, info);
        CRNLogClient.wsUBTLog("logPage", info);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
    }

    @CRNPluginMethod("trackJSLog")
    public void trackJSLog(Activity activity, String name, ReadableMap data, Callback callback) {
        ReadableMap info = data.hasKey("info") ? data.getMap("info") : null;
        String code = data.getString("code");
        HashMap infoHashMap = ReactNativeJson.toHashMap(info);
        CtripActionLogUtil.trackJSLog(code, infoHashMap);
        CRNLogClient.wsUBTLog("trackJSLog", infoHashMap);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
    }

    @CRNPluginMethod("logOrder")
    public void logOrder(Activity activity, String name, ReadableMap data, Callback callback) {
        ReadableMap info = data.hasKey("info") ? data.getMap("info") : null;
        String orderID = data.getString("orderID");
        String pageName = data.getString("pageName");
        HashMap infoHashMap = ReactNativeJson.toHashMap(info);
        CtripActionLogUtil.logOrder(orderID, pageName, infoHashMap);
        // The only action not mirrored to wsUBTLog.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
    }


    /**
     * Wildcard action: any Log action without its own method lands here and is answered with code
     * -1 and the action name.
     */
    @CRNPluginMethod("*")
    public void allElseEntry(Activity activity, String name, ReadableMap data, Callback callback) {
        CRNPluginManager
                .gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, name, "unknow action for Log"));
    }

    @Override
    public String getPluginName() {
        return "Log";
    }

}
