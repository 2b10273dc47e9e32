/*
 * Hands CRN pages a React instance and keeps a shared static pool of loaded instances.
 * getReactInstance tries, in order, a cached instance whose URL matches, a Ready common instance
 * that is re-pointed at an unbundle page, a download from a dev server, and finally a new instance
 * built from a bundle file. A new instance loads in the background, and its loaded listener sets
 * its state, adds it to cachedInstanceList, notifies the caller and then asks
 * prepareReactInstanceIfNeed to preload another common instance. Pages pair
 * increaseCachedReactInstanceRetainCount with decreaseCachedReactInstanceRetainCount, and each
 * decrease runs performLRUCheck to destroy idle Dirty instances.
 */
package ctrip.android.reactnative.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPCallback;
import ctrip.android.http.CtripHTTPClient;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.base.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates, caches and reuses the React instances of CRN pages. A page's instance comes from the cache
 * (same URL), from a ready common instance (unbundle URL), from its installed package or from a dev
 * server; every source ends in OnlineReactInstanceCreateCallBack, with null or an Error instance when
 * it failed.
 */
public class CRNInstanceManager {

    public interface OnlineReactInstanceCreateCallBack {
        /**
         * emitStatus is one of the EMIT_ constants. A null instance always comes with EMIT_FAILED,
         * but an instance whose JS failed to load arrives in Error state with its source's status,
         * so receivers must check its state too.
         */
        void onOnlineDevPackageReactInstanceCreated(ReactInstanceManager reactInstanceManager, int emitStatus);
    }

    /** The emit status handed to the callback: where the instance came from. */
    public static final int EMIT_CACHED = 0;
    public static final int EMIT_COMMON = 1;
    public static final int EMIT_CREATED = 2;
    public static final int EMIT_ONLINE = 3;
    /**
     * Sent only for a null instance, through InitReactNativeCallBack.complete.
     */
    public static final int EMIT_FAILED = -1;

    /**
     * Binds the caller's callback to the status of the path that created it. The class is
     * abstract, so each use site makes it with an empty anonymous body "{}".
     */
    private static abstract class InitReactNativeCallBack {
        private final OnlineReactInstanceCreateCallBack mCallBack;
        private final int mEmitStatus;

        InitReactNativeCallBack(OnlineReactInstanceCreateCallBack callBack, int emitStatus) {
            mCallBack = callBack;
            mEmitStatus = emitStatus;
        }

        /**
         * A null caller callback is tolerated. A null instance turns the fixed status into
         * EMIT_FAILED, so a failed file check or HTTP error reports -1 whatever path it came from.
         */
        void complete(ReactInstanceManager reactInstanceManager) {
            if (mCallBack != null) {
                mCallBack.onOnlineDevPackageReactInstanceCreated(reactInstanceManager, reactInstanceManager == null ? EMIT_FAILED : mEmitStatus);
            }
        }
    }

    /**
     * Serves two caps: preloading stops once 2 instances are Loading or 2 are Ready, and
     * performLRUCheck destroys the oldest idle Dirty instance once more than 2 exist.
     */
    private static final int kMaxIdealDirtyInstanceCount = 2;
    /**
     * Device event name that tells a common instance's JS to load and render the module id in its
     * payload.
     */
    private static final String TOGGLE_LOAD_MODULE = "ToggleLoadModule";
    /**
     * Holds every successfully loaded instance: Ready common preloads and Dirty page instances.
     * Entries leave it only through performLRUCheck.
     */
    private static ArrayList<ReactInstanceManager> cachedInstanceList = new ArrayList<>();

    /**
     * The key is the URL unchanged, and every lookup compares keys ignoring case.
     */
    private static String keyFromURL(String url) {
        return url;
    }

    private static String commonJSPath() {
        return CRNURL.getCommonBundlePath();
    }

    private static void cacheReactInstance(ReactInstanceManager instanceManager) {
        if (null == instanceManager) {
            return;
        }
        // Skips an instance already present, so the list holds each instance once.
        if (-1 == cachedInstanceList.indexOf(instanceManager)) {
            synchronized (CRNInstanceManager.class) {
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

        // Installs the common package before any preload, because createBundleReactInstance
        // quietly gives up when the common bundle file does not exist.
        PackageInstallManager.installPackagesForPackageName(application, CRNURL.COMMON_PRODUCT_NAME);

        // Only Ready and Loading instances count; Dirty, None and Error ones do not limit
        // preloading.
        int loadingCount = 0;
        int readyCount = 0;
        for (ReactInstanceManager instanceManager : cachedInstanceList) {

            if (instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Ready) {
                readyCount++;
            } else if (instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Loading) {
                loadingCount++;
            }

        }

        // Example: with 1 Loading and 1 Ready the preload goes ahead; with 2 Ready it stops. Each
        // loaded instance calls this again, so the pool is topped up one instance at a time.
        if (loadingCount >= kMaxIdealDirtyInstanceCount || readyCount >= kMaxIdealDirtyInstanceCount) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread.
        // After 2000 ms a common instance is built with no URL and no callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createBundleReactInstance(null, null, null, application, canDebug);
            }
        }, 2000);
        return;
    }

    /**
     * Variant without a downloaded script, used for package bundles and common preloads.
     */
    private static void createBundleReactInstance(CRNURL crnurl, CRNUnbundlePackage unbundlePackage, InitReactNativeCallBack callBack, Application application, boolean canDebug) {
        createBundleReactInstance(crnurl, null, unbundlePackage, callBack, application, canDebug);
    }

    private static void createBundleReactInstance(final CRNURL crnurl, final String bundleScript, final CRNUnbundlePackage unbundlePackage, final InitReactNativeCallBack callBack, @NonNull final Application application, final boolean canDebug) {
        String bundlePath;
        boolean isOnlineBundle = false;
        String businessURL;

        // A null URL (preload) or an unbundle URL loads the common bundle. A dev-server URL gets a
        // null path here, because getProductName returns null for online URLs.
        if (null != crnurl && !crnurl.isUnbundleURL()) { //!@ Full bundle
            bundlePath = crnurl.getAbsoluteFilePath();
        } else { //!@ common bundle
            bundlePath = commonJSPath();
        }

        isOnlineBundle = null != crnurl && crnurl.getRnSourceType() == CRNURL.SourceType.Online;
        // A script is used only for dev-server URLs and only when it is non-empty.
        boolean isValidBundleScript = isOnlineBundle && !TextUtils.isEmpty(bundleScript);

        // isValidBundleScript is tested first, so a dev-server page, whose path is null, never
        // reaches the file check. A missing file reports failure at once.
        if (!isValidBundleScript && !new File(bundlePath).exists()) {
            if (null != callBack) {
                callBack.complete(null);
            }
            return;
        }

        // businessURL becomes the cache key: the common bundle path for a preload, otherwise the
        // page URL. An unbundle page is therefore keyed by its page URL even though it loads the
        // common bundle.
        if (null == crnurl) {
            businessURL = commonJSPath();
        } else {
            businessURL = crnurl.getUrl();
        }

        // True only for a package page loading its own full bundle.
        boolean isAllBundle = null != crnurl && !crnurl.isUnbundleURL();

        ReactInstanceManager.Builder builder = ReactInstanceManager.builder();
        builder.setUseOldBridge(true);
        builder.setUseDeveloperSupport(canDebug);
        builder.setApplication(application);
        builder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        // Exceptions from native modules are logged as the trace "o_rn_fatal_error" with their
        // message and not rethrown.
        builder.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                Map<String, Object> map = new HashMap<>();
                map.put("message", e.getLocalizedMessage());
                LogUtil.logTrace("o_rn_fatal_error", map);
            }
        });

        //!@ All bundle URL
        if (isValidBundleScript) {
            // The downloaded JS is loaded from memory, with businessURL as its source name.
            builder.setBundleScript(bundleScript, businessURL);
            builder.setJSMainModuleName("index.android");
            if (canDebug) {
                Uri uri = Uri.parse(crnurl.getUrl());
                int port = uri.getPort() == -1 ? 80 : uri.getPort();
                // With debugging on, the dev host is stored from the page's host and port, using
                // 80 when the URL has none.
                setCRNDevHost(uri.getHost() + ":" + port);
            }
        } else {
            builder.setJSBundleFile(bundlePath);
        }

        for (ReactPackage reactPackage : CRNProvider.provideReactPackages()) {
            builder.addPackage(reactPackage);
        }

        final ReactInstanceManager reactNativeInstanceManager = builder.build();
        // Set before loading so the listener's caching and later lookups see the right key.
        reactNativeInstanceManager.getCRNInfo().businessURL = businessURL;

        // Marks preloads and unbundle pages as common-bundle instances.
        if (null == crnurl || crnurl.isUnbundleURL()) {
            reactNativeInstanceManager.getCRNInfo().isUnbundle = true;
        }

        reactNativeInstanceManager.getCRNInfo().createTimestamp = System.currentTimeMillis();
        // The state stays Loading, which counts toward the preload cap, until the loaded listener
        // changes it.
        reactNativeInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Loading;
        reactNativeInstanceManager.getCRNInfo().errorReportListener = CRNErrorHandler.getErrorReportListener();
        // A preload records the common product; a page records its own product. The package id for
        // each product is read at creation time.
        reactNativeInstanceManager.getCRNInfo().inUseProductName = null == crnurl ? CRNURL.COMMON_PRODUCT_NAME : crnurl.getProductName();
        reactNativeInstanceManager.getCRNInfo().inUseProductPkgId = PackageUtil.inUsePkgIdForProduct(reactNativeInstanceManager.getCRNInfo().inUseProductName);
        reactNativeInstanceManager.getCRNInfo().inUseCommonPkgId = PackageUtil.inUsePkgIdForProduct(CRNURL.COMMON_PRODUCT_NAME);

        // Runs once the JS context has loaded. An Error instance is logged and handed to the
        // callback, but it is not cached and triggers no preload.
        reactNativeInstanceManager.setReactContextLoadedListener(new ReactInstanceManager.ReactContextLoadedListener() {
            @Override
            public void onReactContextLoaded(ReactInstanceManager reactInstanceManager) {
                if (reactInstanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Error) {
                    CRNLogUtil.logCRNMetrics(reactInstanceManager, CRNLogUtil.kCRNLogLoadFailed, 1, null);
                    if (null != callBack) {
                        callBack.complete(reactInstanceManager);
                    }
                    return;
                }
                CRNLogUtil.logCRNMetrics(reactInstanceManager, CRNLogUtil.kCRNLogLoadSuccess, 0, null);
                if (null != unbundlePackage) {
                    // Dirty is set before emitReRenderMessage, which only emits from Dirty or
                    // Ready. The module config must be in place before JS is told which module id
                    // to render.
                    reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Dirty;
                    reactInstanceManager.getCatalystInstance().setCRNModuleIdConfig(unbundlePackage.getModuleConfigHashMap());
                    emitReRenderMessage(reactInstanceManager, unbundlePackage.getMainModuleId());
                } else {
                    // A page-specific instance is Dirty, so it can only be reused for its own URL;
                    // a plain preload is Ready, so an unbundle page can claim it.
                    if (isAllBundle || isValidBundleScript) {
                        reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Dirty;
                    } else {
                        reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Ready;
                    }
                }

                cacheReactInstance(reactInstanceManager);
                if (null != callBack) {
                    callBack.complete(reactInstanceManager);
                }
                // Chains preloading, so each successful load may start another common instance
                // after 2 seconds.
                prepareReactInstanceIfNeed(application, canDebug);
            }
        });

        // Starts the asynchronous load; the listener above fires when it finishes.
        reactNativeInstanceManager.createReactContextInBackground();
    }

    /**
     * The page's instance when the cache holds one (the callback has then been called already), else
     * null: the callback hears of the instance once it is loaded.
     */
    public static ReactInstanceManager getReactInstance(final Application application, final CRNURL crnurl, final OnlineReactInstanceCreateCallBack createCallBack) {

        // A null URL fails at once through the callback and returns null.
        if (null == crnurl) {
            new InitReactNativeCallBack(createCallBack, EMIT_FAILED) {
            }.complete(null);
            return null;
        }
        // For dev-server URLs this also stores the dev host as a side effect.
        final boolean canDebug = isCRNCanDebug(crnurl, application);
        InitReactNativeCallBack callBack = new InitReactNativeCallBack(createCallBack, EMIT_CACHED) {
        };

        ReactInstanceManager reactNativeInstanceManager = null;

        boolean isUnbundleURL = crnurl.isUnbundleURL();
        boolean isOnlineBundleURL = crnurl.getRnSourceType() == CRNURL.SourceType.Online;

        String requestURLKey = keyFromURL(crnurl.getUrl());

        //!@ Load from cache when close debug
        if (!canDebug) {
            // The cache is skipped while debugging, so each open of a debuggable page builds a
            // fresh instance. The first case-insensitive URL match wins, whatever its state.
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
            // Records the reuse time. The callback gets EMIT_CACHED before the instance is
            // returned.
            reactNativeInstanceManager.getCRNInfo().usedTimestamp = System.currentTimeMillis();
            callBack.complete(reactNativeInstanceManager);
            return reactNativeInstanceManager;
        }

        //!@ Unbundle URL
        if (isUnbundleURL) {
            // Gives the page's module id config and main module id, which are applied to a common
            // instance.
            final CRNUnbundlePackage unbundlePackage = new CRNUnbundlePackage(crnurl);
            final String reactInstanceURLKey = commonJSPath();

            //!@ Fetch common cached instance
            for (ReactInstanceManager instanceManager : cachedInstanceList) {
                // Only Ready common instances qualify. The claimed instance is re-keyed to the
                // page URL, and emitReRenderMessage makes it Dirty, so it can never be claimed as
                // common again.
                if (instanceManager.getCRNInfo().businessURL.equalsIgnoreCase(reactInstanceURLKey) && (instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Ready)) {
                    instanceManager.getCRNInfo().businessURL = crnurl.getUrl();
                    instanceManager.getCatalystInstance().setCRNModuleIdConfig(unbundlePackage.getModuleConfigHashMap());
                    instanceManager.getCRNInfo().inUseProductName = crnurl.getProductName();
                    instanceManager.getCRNInfo().inUseProductPkgId = PackageUtil.inUsePkgIdForProduct(crnurl.getProductName());
                    instanceManager.getCRNInfo().isCachedInstance = true;
                    emitReRenderMessage(instanceManager, unbundlePackage.getMainModuleId());
                    reactNativeInstanceManager = instanceManager;
                    break;
                }
            }

            if (null != reactNativeInstanceManager) {
                // A common instance was just used up, so another preload is requested before
                // EMIT_COMMON is reported.
                prepareReactInstanceIfNeed(application, canDebug);
                new InitReactNativeCallBack(createCallBack, EMIT_COMMON) {
                }.complete(reactNativeInstanceManager);
                return reactNativeInstanceManager;
            }

            // No common instance is Ready, so one is built from the common bundle; its loaded
            // listener applies unbundlePackage.
            createBundleReactInstance(crnurl, unbundlePackage, new InitReactNativeCallBack(createCallBack, EMIT_CREATED) {
            }, application, canDebug);
            return null;
        }

        // Online URL
        if (isOnlineBundleURL) {
            // Dev-server pages download their bundle first; the callback later reports EMIT_ONLINE
            // or EMIT_FAILED.
            loadOnlineBundle(crnurl, application, canDebug, new InitReactNativeCallBack(createCallBack, EMIT_ONLINE) {
            });
            return null;
        }

        // Local full bundle URL
        createBundleReactInstance(crnurl, null, new InitReactNativeCallBack(createCallBack, EMIT_CREATED) {
        }, application, canDebug);
        return null;
    }

    /** Dev-server pages may debug outside production (or with extra logging) once overlays are allowed. */
    private static boolean isCRNCanDebug(CRNURL url, Context context) {
        // Debugging applies only to dev-server URLs, and only outside the production environment
        // or when LogUtil.xlgEnabled() is on.
        boolean result = false;
        if (url != null && context != null && url.getRnSourceType() == CRNURL.SourceType.Online) {
            if (!Env.isProductEnv() || (LogUtil.xlgEnabled())) {
                setCRNDevHost(url.getHostInfo());
                // From API 23, debugging also needs the overlay permission to be granted; on older
                // versions it is allowed once the conditions above hold.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    result = Settings.canDrawOverlays(context);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * "debug_http_host" in the default shared preferences is where React Native's dev support
     * reads the dev server host. A null host leaves the stored value unchanged.
     */
    private static void setCRNDevHost(String devHost) {
        if (devHost != null)
            PreferenceManager.getDefaultSharedPreferences(CtripBaseApplication.getInstance().getBaseContext()).edit().putString("debug_http_host", devHost).apply();
    }

    private static void loadOnlineBundle(@NonNull final CRNURL crnurl, final Application application, final boolean canDebug, final InitReactNativeCallBack callBack) {
        if (TextUtils.isEmpty(crnurl.getUrl())) {
            if (null != callBack) {
                callBack.complete(null);
            }
            return;
        }

        // Asynchronous GET with a 60000 ms timeout. Both outcomes switch to the UI thread before
        // building the instance or completing.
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
            public void onResponse(Response response) throws IOException {
                if (canDebug) { //!@ clean debug cache js
                    // In debug mode the dev bundle file ReactNativeDevBundle.js in the app's files
                    // directory is deleted before the new script is used.
                    File debugJSFile = new File(application.getFilesDir(), "ReactNativeDevBundle.js");
                    if (debugJSFile.exists()) {
                        debugJSFile.delete();
                    }
                }
                // The body is read on the HTTP callback's thread, before the switch to the UI
                // thread.
                final String bodyStr = response.body().string();

                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-success status or an empty body reports a null instance, which
                        // means EMIT_FAILED.
                        if (response.isSuccessful() && !TextUtils.isEmpty(bodyStr)) {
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

    /**
     * Called only from decreaseCachedReactInstanceRetainCount, which already holds the class lock;
     * Java locks are reentrant. It runs in two passes: first a purge, then a limit on idle Dirty
     * instances.
     */
    private static void performLRUCheck() {


        ReactInstanceManager dirtyManager = null;

        synchronized (CRNInstanceManager.class) {
            for (int index = 0; index < cachedInstanceList.size(); index++) {
                ReactInstanceManager instanceManager = cachedInstanceList.get(index);
                // Destroys Dirty or None instances whose isValidCache is false. The index is
                // stepped back after each removal so the element that moves into that slot is
                // still checked.
                if ((instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty || instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.None) && !instanceManager.getCRNInfo().isValidCache) {
                    instanceManager.destroy();
                    cachedInstanceList.remove(index);
                    index--;
                }
            }

            int dirtyInstanceCount = 0;
            ReactInstanceManager oldestDirtyManager = null;

            for (ReactInstanceManager instanceManager : cachedInstanceList) {

                // Only Dirty instances with retainCount 0 count as idle; the oldest is the one
                // with the smallest createTimestamp.
                if (instanceManager.getCRNInfo().retainCount == 0 && instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty) {
                    dirtyInstanceCount++;
                    if (null == oldestDirtyManager || instanceManager.getCRNInfo().createTimestamp < oldestDirtyManager.getCRNInfo().createTimestamp) {
                        oldestDirtyManager = instanceManager;
                    }
                }

            }

            // Example: 3 idle Dirty instances created at t=10, 20 and 30 give count 3 > 2, so the
            // t=10 instance is destroyed. At most one is removed per call.
            if (dirtyInstanceCount > kMaxIdealDirtyInstanceCount && null != oldestDirtyManager) {
                dirtyManager = oldestDirtyManager;
            }

            if (null != dirtyManager) {
                dirtyManager.destroy();
                cachedInstanceList.remove(dirtyManager);
            }
        }
    }

    /**
     * Linear search that returns the first instance whose key matches ignoring case, or null.
     * Callers hold the class lock.
     */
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

    /**
     * Ignores instances that are not cached. The count is not clamped, so an unmatched decrease
     * can drive it below zero.
     */
    public static void decreaseCachedReactInstanceRetainCount(ReactInstanceManager instanceManager) {
        ReactInstanceManager foundInstance = null;

        synchronized (CRNInstanceManager.class) {
            foundInstance = cachedInstanceList.contains(instanceManager) ? instanceManager : null;

            if (null != foundInstance) {
                foundInstance.getCRNInfo().retainCount--;
                performLRUCheck();
            }
        }

    }

    /**
     * Ignores instances that are not cached, so a retain only protects pooled instances from the
     * LRU check.
     */
    public static void increaseCachedReactInstanceRetainCount(ReactInstanceManager instanceManager) {
        ReactInstanceManager foundInstance = null;

        synchronized (CRNInstanceManager.class) {
            foundInstance = cachedInstanceList.contains(instanceManager) ? instanceManager : null;
            if (null != foundInstance) {
                foundInstance.getCRNInfo().retainCount++;
            }
        }

    }

    /** Whether a loaded instance of this page's bundle (Dirty) is cached. */
    public static boolean hasCachedDirtyBridgeForURL(CRNURL crnurl) {
        // A null URL or URL string is treated as not cached.
        if (null == crnurl || null == crnurl.getUrl()) {
            return false;
        }
        synchronized (CRNInstanceManager.class) {
            ReactInstanceManager instanceManager = reactInstanceFromCachedList(crnurl.getUrl());
            return null != instanceManager && instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty;
        }
    }

    /** Whether the instance's JS has loaded and it has not failed. */
    public static boolean isReactInstanceReady(ReactInstanceManager instanceManager) {
        // Requires both a loaded context and a Ready or Dirty state, so Loading, Error and None
        // instances are not ready.
        return null != instanceManager && null != instanceManager.getCRNInfo() && instanceManager.hasLoaedReactNativeContext()
                && (instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Ready
                || instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty);
    }

    /** Sends a device event to the instance's JS; false (and a metric) when the instance is not ready. */
    public static boolean emitDeviceEventMessage(ReactInstanceManager instanceManager, String eventName, WritableMap params) {
        // The metric records the event name with the possibly null instance, and nothing is sent.
        if (!isReactInstanceReady(instanceManager)) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("eventName", eventName);
            CRNLogUtil.logCRNMetrics(instanceManager, CRNLogUtil.kCRNLogEmitMsgError, 0, info);
            return false;
        }
        instanceManager
                .getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        return true;
    }

    /**
     * The state is read before the guard. Nothing happens when the context has not loaded or the
     * module id is null or empty; otherwise only a Ready or Dirty instance is marked Dirty and
     * sent ToggleLoadModule with {moduleId}, bypassing emitDeviceEventMessage's metric.
     */
    private static void emitReRenderMessage(ReactInstanceManager reactInstanceManager, String mainModuleId) {
        ReactInstanceManager.CRNInfo.InstanceState saveInstanceState = reactInstanceManager.getCRNInfo().instanceState;
        if (!reactInstanceManager.hasLoaedReactNativeContext() || StringUtil.emptyOrNull(mainModuleId)) {
            return;
        }

        if (saveInstanceState == ReactInstanceManager.CRNInfo.InstanceState.Dirty || saveInstanceState == ReactInstanceManager.CRNInfo.InstanceState.Ready) {
            reactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Dirty;

            WritableMap map = Arguments.createMap();
            map.putString("moduleId", mainModuleId);

            reactInstanceManager
                    .getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(TOGGLE_LOAD_MODULE, map);
        }
    }
}
