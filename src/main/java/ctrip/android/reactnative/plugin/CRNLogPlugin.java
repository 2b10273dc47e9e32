/*
 * Forwards JS logging calls to the native trace, metric, monitor, code, page and JS-track loggers.
 * callFunction reads the optional info map once. Each named function then converts that map to the
 * type its logger expects, reads its name and value keys from params, logs, and answers JS with a
 * success map. Unknown names get a failure map with code -1.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

/**
 * Log上报插件
 * 
 *
 */
public class CRNLogPlugin extends CRNPlugin {

    public CRNLogPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Log";
    }

    @Override
    public void callFunction(final String function, ReadableMap params,
            final Callback callback) {
        // Read before dispatch, so params must be non-null for every function, including unknown
        // ones. A missing info key gives a null info map.
        ReadableMap jsonObjectInfo = params.hasKey("info") ? params.getMap("info") : null;

        if (isFunctionMatch(function, "logTrace")) {
            // toHashMap keeps values as objects and is used by logTrace, logCode, logPage and
            // trackJSLog; the metric and monitor branches use toStringHashMap instead.
            HashMap<String, Object> info = ReactNativeJson
                    .toHashMap(jsonObjectInfo);
            String traceName = checkValidString(params, "traceName");

            // The trace receives info flattened to its toString form, or null when the conversion
            // gave no map.
            if (info != null) {
                LogUtil.logTrace(traceName, info.toString());
            } else {
                LogUtil.logTrace(traceName, null);
            }

            // Success is reported right after the logger call returns; nothing from the logger is
            // passed back.
            invokeCallback(callback, buildSuccessMap(function));

        } else if (isFunctionMatch(function, "logMetric")) {
            HashMap<String, String> info = ReactNativeJson
                    .toStringHashMap(jsonObjectInfo);
            String metricName = checkValidString(params, "metricName");
            double metricValue = checkValidDouble(params, "metricValue");
            // Metric name, value and string-valued info go to LogUtil.logMetrics; the logMonitor
            // branch below has the same shape with its own keys.
            LogUtil.logMetrics(metricName, metricValue, info);

            invokeCallback(callback, buildSuccessMap(function));

        } else if (isFunctionMatch(function, "logMonitor")) {
            HashMap<String, String> info = ReactNativeJson
                    .toStringHashMap(jsonObjectInfo);
            String monitorName = checkValidString(params, "monitorName");
            double monitorValue = checkValidDouble(params, "monitorValue");
            LogUtil.logMonitor(monitorName, monitorValue, info);

            invokeCallback(callback, buildSuccessMap(function));

        } else if (isFunctionMatch(function, "logCode")) {
            HashMap<String, Object> info = ReactNativeJson
                    .toHashMap(jsonObjectInfo);
            String code = checkValidString(params, "code");
            CtripActionLogUtil.logCode(code, info);

            invokeCallback(callback, buildSuccessMap(function));

        } else if (isFunctionMatch(function, "logPage")) {
            HashMap<String, Object> info = ReactNativeJson
                    .toHashMap(jsonObjectInfo);
            String page = checkValidString(params, "page");
            CtripActionLogUtil.logPage(page, info);

            invokeCallback(callback, buildSuccessMap(function));

        } else if (isFunctionMatch(function, "trackJSLog")) {
        	// Unlike the other branches, trackJSLog reads its code with params.getString directly
        	// instead of checkValidString.
        	String actionCode = params.getString("code");
        	CtripActionLogUtil.trackJSLog(actionCode, ReactNativeJson.toHashMap(jsonObjectInfo));
        	
        	invokeCallback(callback, buildSuccessMap(function));
        } else {
            // Each branch answers JS once; here the answer carries code -1 and the unrecognised
            // function name.
            invokeCallback(callback,
                    buildFailedMap(-1, function, "unknow action for Log"));
        }
    }

}
