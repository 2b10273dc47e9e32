// Stand-in for the React Native fork's bridge: one loaded bundle with its native modules. JS module
// interfaces are proxies whose calls land in the JSRuntime (there is no JS engine).
package com.facebook.react.bridge;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * React Native's CatalystInstance is an interface implemented by CatalystInstanceImpl; this stub
 * is a concrete class built from a JSRuntime and a source URL.
 */
public class CatalystInstance {
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<Class<?>, Object> mJSModules = new HashMap<>();
    private final JSRuntime mJSRuntime;
    private final String mSourceURL;
    private HashMap mCRNModuleIdConfig;
    private boolean mDestroyed;

    public CatalystInstance(JSRuntime jsRuntime, String sourceURL) {
        mJSRuntime = jsRuntime;
        mSourceURL = sourceURL;
    }

    public void addNativeModule(NativeModule module) {
        mModules.put(module.getName(), module);
    }

    public JSRuntime getJSRuntime() {
        return mJSRuntime;
    }

    public String getSourceURL() {
        return mSourceURL;
    }

    /** The folder of the loaded bundle, where its resources (fonts, images) lie. */
    public String getModulePath() {
        if (mSourceURL == null || mSourceURL.startsWith("http")) {
            return null;
        }
        File parent = new File(mSourceURL).getParentFile();
        return parent == null ? null : parent.getAbsolutePath() + "/";
    }

    public void setCRNModuleIdConfig(HashMap moduleIdConfig) {
        mCRNModuleIdConfig = moduleIdConfig;
    }

    public HashMap getCRNModuleIdConfig() {
        return mCRNModuleIdConfig;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        Object module = mJSModules.get(jsInterface);
        if (module == null) {
            module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getDeclaringClass() == Object.class) {
                        return "methods".equals(method.getName()) ? null : method.getName().equals("toString") ? jsInterface.getSimpleName() : null;
                    }
                    // Unlike React Native, whose JS module proxies queue each call for the JS
                    // thread, this stub only records the call in the JSRuntime, so no JS runs and
                    // the call returns null.
                    mJSRuntime.record(jsInterface.getSimpleName(), method.getName(), args);
                    return null;
                }
            });
            mJSModules.put(jsInterface, module);
        }
        return (T) module;
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return (T) module;
            }
        }
        throw new IllegalArgumentException("No native module " + nativeModuleInterface.getSimpleName());
    }

    public NativeModule getNativeModule(String moduleName) {
        return mModules.get(moduleName);
    }

    public Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(mModules.values());
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            for (NativeModule module : mModules.values()) {
                module.onCatalystInstanceDestroy();
            }
        }
    }
}
