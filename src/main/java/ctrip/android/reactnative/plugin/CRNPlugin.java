/*
 * Base type for the React Native plugins: each subclass names itself in getPluginName and
 * dispatches incoming calls in callFunction. Static helpers route calls through CRNPluginManager
 * and forward results to a JS callback. Other helpers build the status maps that plugins send
 * back, in which status 0 marks success.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.util.StringUtil;

public abstract class CRNPlugin {

    /**
     * No-op fallback, so the manager always receives a non-null callback.
     */
    private static Callback defaultCallback = new Callback() {
        @Override
        public void invoke(Object... args) {
            // ignore
        }
    };

    public abstract String getPluginName();

    public abstract void callFunction(String functionName, ReadableMap parameters, Callback callback);

    /**
     * Empty hook that subclasses may override.
     */
    public void onCatalystInstanceDestroy() {

    }

    public static void callNative(String bizName, String functionName, ReadableMap parameters) {
        callNative(bizName, functionName, parameters, defaultCallback);
    }

    public static void callNative(String bizName, String functionName, ReadableMap parameters, final Callback callback) {
        Callback finalCallback = (callback == null) ? defaultCallback : callback;

        CRNPluginManager.get().invokeNativeClassMethod(bizName, functionName, parameters, finalCallback);
    }

    /**
     * The varargs array is passed on whole, so JS receives each result element as a separate
     * argument; a null callback is skipped.
     */
    public static void invokeCallback(Callback callback, Object... result) {
        if(callback != null) {
            callback.invoke(result);
        }
    }

    public static WritableNativeMap buildSuccessMap(String function) {
        WritableNativeMap status = new WritableNativeMap();
        status.putInt("status", 0);
        status.putString("function", function);
        return status;
    }

    /**
     * Failure shape: status, function and errorDesc; the two-argument overload uses status -1.
     */
    public static WritableNativeMap buildFailedMap(int status, String function, String msg) {
        WritableNativeMap errorInfo = new WritableNativeMap();
        errorInfo.putInt("status", status);
        errorInfo.putString("function", function);
        errorInfo.putString("errorDesc", msg);
        return errorInfo;
    }

    public static WritableNativeMap buildFailedMap(String function, String msg) {
        return buildFailedMap(-1, function, msg);
    }

    /**
     * An absent key gives null instead of a read error.
     */
    public static String checkValidString(ReadableMap map, String key) {
        return (map.hasKey(key) ? map.getString(key) : null);
    }

    /**
     * The double is boxed, so a missing key can return null.
     */
    public static Number checkValidDouble(ReadableMap map, String key) {
        return (map.hasKey(key) ? map.getDouble(key) : null);
    }

    protected static boolean isFunctionMatch(String requestMethod, String actualMethod) {
        return StringUtil.equalsIgnoreCase(requestMethod, actualMethod);
    }
}
