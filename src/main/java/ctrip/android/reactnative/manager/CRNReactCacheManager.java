package ctrip.android.reactnative.manager;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.crn.handler.CRNErrorHandler;
import ctrip.crn.handler.CRNPerformanceHandler;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CRNReactCacheManager {

    public CRNReactCacheManager() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    public interface InitReactNativeCallBack {
        void complete(ReactInstanceManager reactInstanceManager);
    }

    private static final int kMaxIdealDirtyInstanceCount = 2;
    private static final String TOGGLE_LOAD_MODULE = "ToggleLoadModule";
    private static ArrayList<ReactInstanceManager> cachedInstanceList = new ArrayList<>();

    private static String keyFromURL(String url) {
        return url;
    }

    private static String commonJSPath() {
        return CRNURL.COMMON_BUNDLE_PATH;
    }

    private static void cacheReactInstance(ReactInstanceManager instanceManager) {
        if (null == instanceManager) {
            return;
        }
        if (-1 == cachedInstanceList.indexOf(instanceManager)) {
            synchronized (CRNReactCacheManager.class) {
                cachedInstanceList.add(instanceManager);
            }
        }
    }

    /**
     * 在每个CRN页面启动时预先加载一个ReactInstance，作为下次使用的缓存
     *
     * @param application
     * @param canDebug
     */
    public static void prepareReactInstanceIfNeed(final Application application, final boolean canDebug) {

        CRNHelp.installCommonBundleIfNeed(application);

        int loadingCount = 0;
        int readyCount = 0;
        for (ReactInstanceManager instanceManager : cachedInstanceList) {

            if (instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Ready) {
                readyCount++;
            } else if (instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Loading) {
                loadingCount++;
            }

        }

        if (loadingCount >= kMaxIdealDirtyInstanceCount || readyCount >= kMaxIdealDirtyInstanceCount) {
            return;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createBundleReactInstance(null, null, null, application, canDebug);
            }
        }, 2000);
        return;
    }

    private static void createBundleReactInstance(CRNURL crnurl, CRNUnbundlePackage unbundlePackage, InitReactNativeCallBack callBack, Application application, boolean canDebug) {
        createBundleReactInstance(crnurl, null, unbundlePackage, callBack, application, canDebug);
    }

    private static void createBundleReactInstance(final CRNURL crnurl, final String bundleScript, final CRNUnbundlePackage unbundlePackage, final InitReactNativeCallBack callBack, @NonNull final Application application, final boolean canDebug) {
        String bundlePath;
        boolean isOnlineBundle = false;
        String businessURL;

        if (null != crnurl && !crnurl.isUnbundleURL()) { //!@ Full bundle
            bundlePath = crnurl.getAbsoluteFilePath();
        } else { //!@ common bundle
            bundlePath = commonJSPath();
        }

        isOnlineBundle = null != crnurl && crnurl.getRnSourceType() == CRNURL.SourceType.Online;
        boolean isValidBundleScript = isOnlineBundle && !TextUtils.isEmpty(bundleScript);

        if (!new File(bundlePath).exists() && !isValidBundleScript) {
            if (null != callBack) {
                callBack.complete(null);
            }
            return;
        }

        if (null == crnurl) {
            businessURL = commonJSPath();
        } else {
            businessURL = crnurl.getUrl();
        }

        boolean isAllBundle = null != crnurl && !crnurl.isUnbundleURL();

        ReactInstanceManager.Builder builder = ReactInstanceManager.builder();
        builder.setUseOldBridge(true);
        builder.setUseDeveloperSupport(canDebug);
        builder.setApplication(application);
        builder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        builder.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                Map<String, Object> map = new HashMap<>();
                map.put("message", e.getLocalizedMessage());
                LogUtil.logTrace("o_rn_fatal_error", map);
            }
        });

        CRNHelp.setLocalImageHandler();

        //!@ All bundle URL
        if (isValidBundleScript) {
            builder.setBundleScript(bundleScript, businessURL);
            builder.setJSMainModuleName("index.android");
            if (canDebug) {
                Uri uri = Uri.parse(crnurl.getUrl());
                int port = uri.getPort() == -1 ? 80 : uri.getPort();
                CRNHelp.setCRNDevHost(uri.getHost() + ":" + port);
            }
        } else {
            builder.setJSBundleFile(bundlePath);
        }

        for (ReactPackage reactPackage : CRNHelp.getPackages()) {
            builder.addPackage(reactPackage);
        }

        final ReactInstanceManager reactNativeInstanceManager = builder.build();
        reactNativeInstanceManager.getCRNInfo().businessURL = businessURL;

        if (null == crnurl || crnurl.isUnbundleURL()) {
            reactNativeInstanceManager.getCRNInfo().isUnbundle = true;
        }

        reactNativeInstanceManager.getCRNInfo().createTimestamp = System.currentTimeMillis();
        reactNativeInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Loading;
        reactNativeInstanceManager.getCRNInfo().errorReportListener = CRNErrorHandler.getErrorReportListener();
        reactNativeInstanceManager.getCRNInfo().loadReportListener = CRNPerformanceHandler.getLoadReportListener();

        final boolean isBundleURL = isAllBundle;
        final boolean isBundleScript = isValidBundleScript;
        reactNativeInstanceManager.setReactContextLoadedListener(new ReactInstanceManager.ReactContextLoadedListener() {
            @Override
            public void onReactContextLoaded(ReactInstanceManager reactInstanceManager) {
                if (null != unbundlePackage) {
                    reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Dirty;
                    reactInstanceManager.getCatalystInstance().setCRNModuleIdConfig(unbundlePackage.getModuleConfigHashMap());
                    emitReRenderMessage(reactInstanceManager, unbundlePackage.getMainModuleId());
                } else {
                    if (isBundleURL || isBundleScript) {
                        reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Dirty;
                    } else {
                        reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Ready;
                    }
                }

                cacheReactInstance(reactInstanceManager);
                if (null != callBack) {
                    callBack.complete(reactInstanceManager);
                }
                prepareReactInstanceIfNeed(application, canDebug);
            }
        });

        reactNativeInstanceManager.createReactContextInBackground();
    }

    public static void getReactInstance(final Application application, final CRNURL crnurl, final boolean canDebug, final InitReactNativeCallBack callBack) {

        if (null == crnurl) {
            callBack.complete(null);
            return;
        }

        ReactInstanceManager reactNativeInstanceManager = null;

        boolean isUnbundleURL = crnurl.isUnbundleURL();
        boolean isOnlineBundleURL = crnurl.getRnSourceType() == CRNURL.SourceType.Online;
        boolean isDebugFlowEnable = CRNHelp.isCRNCanDebug(crnurl, application);

        String requestURLKey = keyFromURL(crnurl.getUrl());

        //!@ Load from cache when close debug
        if (!isDebugFlowEnable) {
            for (ReactInstanceManager instanceManager : cachedInstanceList) {
                String cachedURLKey = keyFromURL(instanceManager.getCRNInfo().businessURL);
                if (requestURLKey.equalsIgnoreCase(cachedURLKey)) {
                    reactNativeInstanceManager = instanceManager;
                    reactNativeInstanceManager.getCRNInfo().isCachedInstance = true;
                    break;
                }
            }
        }

        //!@ has cache instance
        if (null != reactNativeInstanceManager) {
            callBack.complete(reactNativeInstanceManager);
            return;
        }

        //!@ Unbundle URL
        if (isUnbundleURL) {
            final CRNUnbundlePackage unbundlePackage = new CRNUnbundlePackage(crnurl);
            final String reactInstanceURLKey = commonJSPath();

            //!@ Fetch common cached instance
            for (ReactInstanceManager instanceManager : cachedInstanceList) {
                if (instanceManager.getCRNInfo().businessURL.equalsIgnoreCase(reactInstanceURLKey) && (instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Ready)) {
                    instanceManager.getCRNInfo().businessURL = crnurl.getUrl();
                    instanceManager.getCatalystInstance().setCRNModuleIdConfig(unbundlePackage.getModuleConfigHashMap());
                    instanceManager.getCRNInfo().isCachedInstance = true;
                    emitReRenderMessage(instanceManager, unbundlePackage.getMainModuleId());
                    reactNativeInstanceManager = instanceManager;
                    break;
                }
            }

            if (null != reactNativeInstanceManager) {
                prepareReactInstanceIfNeed(application, canDebug);
                callBack.complete(reactNativeInstanceManager);
                return;
            }

            createBundleReactInstance(crnurl, unbundlePackage, callBack, application, canDebug);
            return;
        }

        // Online URL
        if (isOnlineBundleURL) {
            loadOnlineBundle(crnurl, application, canDebug, callBack);
            return;
        }

        // Local full bundle URL
        createBundleReactInstance(crnurl, null, callBack, application, canDebug);
        return;
    }

    private static void loadOnlineBundle(@NonNull final CRNURL crnurl, final Application application, final boolean canDebug, final InitReactNativeCallBack callBack) {
        if (TextUtils.isEmpty(crnurl.getUrl())) {
            if (null != callBack) {
                callBack.complete(null);
            }
            return;
        }

        CtripHTTPClient.getNewClient().asyncGetWithTimeout(crnurl.getUrl(), null, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callBack) {
                            callBack.complete(null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                if (canDebug) { //!@ clean debug cache js
                    File debugJSFile = new File(application.getFilesDir(), "ReactNativeDevBundle.js");
                    if (debugJSFile.exists()) {
                        debugJSFile.delete();
                    }
                }
                final String bodyStr = response.body().string();

                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(bodyStr)) {
                            createBundleReactInstance(crnurl, bodyStr, null, callBack, application, canDebug);
                        } else {
                            if (null != callBack) {
                                callBack.complete(null);
                            }
                        }
                    }
                });
            }
        }, 60000);
    }

    private static void performLRUCheck() {


        ReactInstanceManager dirtyManager = null;

        synchronized (CRNReactCacheManager.class) {
            for (int index = 0; index < cachedInstanceList.size(); index++) {
                ReactInstanceManager instanceManager = cachedInstanceList.get(index);
                if ((instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty || instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.None) && !instanceManager.getCRNInfo().isValidCache) {
                    instanceManager.destroy();
                    cachedInstanceList.remove(index);
                    index--;
                }
            }

            int dirtyInstanceCount = 0;
            ReactInstanceManager oldestDirtyManager = null;

            for (ReactInstanceManager instanceManager : cachedInstanceList) {

                if (instanceManager.getCRNInfo().retainCount == 0 && instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty) {
                    dirtyInstanceCount++;
                    if (null == oldestDirtyManager || instanceManager.getCRNInfo().createTimestamp < oldestDirtyManager.getCRNInfo().createTimestamp) {
                        oldestDirtyManager = instanceManager;
                    }
                }

            }

            if (dirtyInstanceCount > kMaxIdealDirtyInstanceCount && null != oldestDirtyManager) {
                dirtyManager = oldestDirtyManager;
            }

            if (null != dirtyManager) {
                dirtyManager.destroy();
                cachedInstanceList.remove(dirtyManager);
            }
        }
    }

    private static ReactInstanceManager reactInstanceFromCachedList(String url) {
        String lruKey = keyFromURL(url);
        ReactInstanceManager foundInstance = null;

        for (ReactInstanceManager instanceManager : cachedInstanceList) {
            String cachedKey = keyFromURL(instanceManager.getCRNInfo().businessURL);
            if (lruKey.equalsIgnoreCase(cachedKey)) {
                foundInstance = instanceManager;
                break;
            }
        }
        return foundInstance;
    }

    public static void decreaseCachedReactInstanceRetainCount(String url) {
        ReactInstanceManager foundInstance = null;

        synchronized (CRNReactCacheManager.class) {
            foundInstance = reactInstanceFromCachedList(url);

            if (null != foundInstance) {
                foundInstance.getCRNInfo().retainCount--;
                performLRUCheck();
            }
        }

    }

    public static void increaseCachedReactInstanceRetainCount(String url) {
        ReactInstanceManager foundInstance = null;

        synchronized (CRNReactCacheManager.class) {
            foundInstance = reactInstanceFromCachedList(url);
            if (null != foundInstance) {
                foundInstance.getCRNInfo().retainCount++;
            }
        }

    }

    private static void emitReRenderMessage(ReactInstanceManager reactInstanceManager, String mainModuleId) {
        ReactInstanceManager.CRNInfo.InstanceState saveInstanceState = reactInstanceManager.getCRNInfo().instanceState;
        if (!reactInstanceManager.hasLoaedReactNativeContext() || StringUtil.emptyOrNull(mainModuleId)) {
            return;
        }

        if (saveInstanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty || saveInstanceState == ReactInstanceManager.CRNInfo.InstanceState.Ready) {
            reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Dirty;

            WritableMap map = Arguments.createMap();
            map.putString("moduleId", mainModuleId);

            ((DeviceEventManagerModule.RCTDeviceEventEmitter) reactInstanceManager
                    .getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class))
                    .emit(TOGGLE_LOAD_MODULE, map);
        }
    }
}
