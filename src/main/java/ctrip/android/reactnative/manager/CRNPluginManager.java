/*
 * Routes calls from React Native to native plugin methods by name. Plugins are registered as a
 * list. Each method that carries the CRNPluginMethod annotation and takes (Activity, String,
 * ReadableMap, Callback) is stored under a lowercase "plugin.function" key in one map, held by the
 * process-wide instance. invokeCallback looks a call up by that key, falls back to the plugin's
 * "*" entry, and invokes the method by reflection. The static helpers build the status maps that
 * plugins send back through their callbacks and read optional values from argument maps.
 */
package ctrip.android.reactnative.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.base.component.CtripBaseApplication;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class CRNPluginManager {

    /**
     * Holder class, so the single instance is created only when get() first touches it.
     */
    private static class CRNPluginHolder {
        private static final CRNPluginManager INSTANCE = new CRNPluginManager();
    }

    public static CRNPluginManager get() {
        return CRNPluginHolder.INSTANCE;
    }

    private static class CRNPluginParam {
        CRNPlugin mCRNPlugin;
        Method mCallFunction;
    }

    /**
     * Key is "plugin.function" in lowercase; value is the plugin object and the method to call on
     * it. Access is guarded by synchronizing on the map itself.
     */
    private final HashMap<String, CRNPluginParam> mFunctionMap = new HashMap<String, CRNPluginParam>();

    /**
     * Set after the first registCorePulgins call, so later calls to that method register nothing.
     */
    private boolean mLoadPlugin = false;

    private CRNPluginManager() {
    }

    public void registCorePulgins(List<CRNPlugin> userPlugins) {
        if (!mLoadPlugin) {
            registFunctions(userPlugins);
            mLoadPlugin = true;
        }
    }

    public void registFunctions(List<CRNPlugin> plugins) {
        if (plugins == null) {
            return;
        }

        Method[] methods;
        CRNPluginMethod pluginMethod;
        for (CRNPlugin plugin : plugins) {
            // Only methods declared on the plugin's own class are scanned, not inherited ones.
            methods = plugin.getClass().getDeclaredMethods();
            if (methods == null) {
                continue;
            }
            for (Method method : methods) {
                pluginMethod = method.getAnnotation(CRNPluginMethod.class);
                if (pluginMethod == null) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                // The first four parameter types must match exactly. A mismatch throws and stops
                // registration, and plugins processed before it stay in the map.
                if (types == null || types.length < 4 ||
                        types[0] != Activity.class || types[1] != String.class || types[2] != ReadableMap.class || types[3] != Callback.class) {
                    throw new IllegalArgumentException("The parameter tyeps of CRNPluginMethod is illegal! Must be [Activity String ReadableMap Callback]!");
                }
                CRNPluginParam param = new CRNPluginParam();
                param.mCRNPlugin = plugin;
                param.mCallFunction = method;
                synchronized (mFunctionMap) {
                    // A non-empty value wins over functions, and with neither the method is not
                    // registered. A key already present is overwritten, so the later registration
                    // of the same name takes effect.
                    if (!TextUtils.isEmpty(pluginMethod.value())) {
                        mFunctionMap.put(getFunctionKey(plugin.getPluginName(), pluginMethod.value()), param);
                    } else if (pluginMethod.functions().length > 0) { // 一个方法处理多个函数名
                        for (String function : pluginMethod.functions()) {
                            mFunctionMap.put(getFunctionKey(plugin.getPluginName(), function), param);
                        }
                    }
                }
            }
        }
    }

    private static String getFunctionKey(String pluginName, String functionName) {
        // Lowercasing makes lookup case-insensitive, e.g. ("Share", "Open") gives "share.open",
        // and the fallback for that plugin is "share.*".
        return String.format("%s.%s", pluginName.toLowerCase(), functionName.toLowerCase());
    }

    public boolean invokeCallback(Activity activity, String pluginName, String functionName, ReadableMap args, Callback callback) {
        // Returns false without any lookup when either name is null or empty.
        if (!TextUtils.isEmpty(pluginName) && !TextUtils.isEmpty(functionName)) {
            String fullFunctionName = getFunctionKey(pluginName, functionName);
            CRNPluginParam pluginParam = null;
            synchronized (mFunctionMap) {
                pluginParam = mFunctionMap.get(fullFunctionName);  // 先取出特定的处理类
                if (pluginParam == null) { // 找不到的话，找一个能处理全部的
                    fullFunctionName = getFunctionKey(pluginName, "*");
                    pluginParam = mFunctionMap.get(fullFunctionName);
                }
            }

            if (pluginParam != null) {
                if (activity == null) {
                    // A null activity is replaced with the application's current activity.
                    activity = CtripBaseApplication.getInstance().getCurrentActivity();
                }
                try {
                    if (!pluginParam.mCallFunction.isAccessible()) {
                        pluginParam.mCallFunction.setAccessible(true);
                    }
                    // Returns true only when the reflective call returns normally; an exception
                    // thrown inside the plugin method arrives wrapped, is printed, and gives
                    // false. The plugin receives functionName in its original case, which lets a
                    // "*" handler tell calls apart.
                    pluginParam.mCallFunction.invoke(pluginParam.mCRNPlugin, activity, functionName, args, callback);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 成功的json map
     */
    public static WritableNativeMap buildSuccessMap(String funcKey) {
        WritableNativeMap cbMap = new WritableNativeMap();
        // Status 0 marks success; the failed maps use -1 unless a status is given.
        cbMap.putInt("status", 0);
        cbMap.putString("function", funcKey);
        return cbMap;
    }

    /**
     * 失败的json map
     */
    public static WritableNativeMap buildFailedMap(String funcKey, String errorDesc) {
        return buildFailedMap(-1, funcKey, errorDesc);
    }

    /**
     * 失败的json map
     */
    public static WritableNativeMap buildFailedMap(int status, String funcKey, String errorDesc) {
        WritableNativeMap cbMap = new WritableNativeMap();
        cbMap.putInt("status", status);
        cbMap.putString("function", funcKey);
        cbMap.putString("errorDesc", errorDesc);
        return cbMap;
    }

    /**
     * 包含key时取字符串值，否则返回null
     */
    public static String checkValidString(ReadableMap map, String key) {
        return map.hasKey(key) ? map.getString(key) : null;
    }

    /**
     * 包含key时取浮点值，否则返回null
     */
    public static Number checkValidDouble(ReadableMap map, String key) {
        // The double is boxed, so a missing key yields null rather than 0.
        return map.hasKey(key) ? map.getDouble(key) : null;
    }

    public static void gotoCallback(Callback cb, Object... objects) {
        if (cb != null) {
            try {
                // A null callback is skipped, and exceptions thrown while invoking it are
                // swallowed.
                cb.invoke(objects);
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
