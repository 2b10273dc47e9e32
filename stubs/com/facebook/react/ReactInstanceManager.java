// Stand-in for the React Native fork's ReactInstanceManager with the fork's CRNInfo. It collects the
// packages, reads the JS bundle (a file or a script), creates the React context with every package's
// native modules, and follows the host's lifecycle. There is no JS engine: what JS receives is kept
// in the context's JSRuntime.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSRuntime;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.CRNErrorReportListener;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    /** The fork's bookkeeping of an instance, read and written by the page cache. */
    public static class CRNInfo {
        public enum InstanceState {
            None, Loading, Ready, Dirty, Error
        }

        public boolean isRendered;
        public InstanceState instanceState = InstanceState.None;
        public String inUseProductName;
        public String inUseProductPkgId;
        public String inUseCommonPkgId;
        public String businessURL;
        public boolean isUnbundle;
        public boolean isCachedInstance;
        public boolean isValidCache;
        public int retainCount;
        public long createTimestamp;
        public long usedTimestamp;
        public CRNErrorReportListener errorReportListener;
        public Object loadReportListener;
    }

    public interface ReactContextLoadedListener {
        void onReactContextLoaded(ReactInstanceManager reactInstanceManager);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mBundleScript;
    private final String mBundleScriptURL;
    private final NativeModuleCallExceptionHandler mExceptionHandler;
    private final boolean mUseDeveloperSupport;
    private final CRNInfo mCRNInfo = new CRNInfo();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private ReactContextLoadedListener mLoadedListener;
    private ReactApplicationContext mCurrentReactContext;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private boolean mHasStartedCreatingInitialContext;
    private boolean mDestroyed;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mPackages = builder.mPackages;
        mJSBundleFile = builder.mJSBundleFile;
        mBundleScript = builder.mBundleScript;
        mBundleScriptURL = builder.mBundleScriptURL;
        mExceptionHandler = builder.mNativeModuleCallExceptionHandler;
        mUseDeveloperSupport = builder.mUseDeveloperSupport;
        mLifecycleState = builder.mInitialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public CRNInfo getCRNInfo() {
        return mCRNInfo;
    }

    public boolean getDevSupportEnabled() {
        return mUseDeveloperSupport;
    }

    public List<ReactPackage> getPackages() {
        return mPackages;
    }

    public void setReactContextLoadedListener(ReactContextLoadedListener listener) {
        mLoadedListener = listener;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /** Loads the bundle and creates the context on the UI thread's queue; listeners hear of it then. */
    public void createReactContextInBackground() {
        // A second call here starts another load, whereas React Native asserts that this is called
        // only once per instance manager.
        mHasStartedCreatingInitialContext = true;
        // React Native builds the context on a background thread and finishes it on the UI thread;
        // here all of it runs later on the UI thread, so a caller on the UI thread sees no context
        // until its current task returns.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    createReactContext();
                }
            }
        });
    }

    private void createReactContext() {
        JSRuntime jsRuntime = new JSRuntime();
        try {
            if (mBundleScript != null) {
                jsRuntime.bundleScript = mBundleScript;
                jsRuntime.sourceURL = mBundleScriptURL;
            } else if (mJSBundleFile != null) {
                jsRuntime.bundleScript = new String(Files.readAllBytes(new File(mJSBundleFile).toPath()), StandardCharsets.UTF_8);
                jsRuntime.sourceURL = mJSBundleFile;
            } else {
                throw new IOException("No JS bundle to load");
            }
        } catch (Exception e) {
            mCRNInfo.instanceState = CRNInfo.InstanceState.Error;
            mCRNInfo.isValidCache = false;
            if (mExceptionHandler != null) {
                mExceptionHandler.handleException(e);
            }
            if (mLoadedListener != null) {
                mLoadedListener.onReactContextLoaded(this);
            }
            return;
        }

        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        CatalystInstance catalystInstance = new CatalystInstance(jsRuntime, jsRuntime.sourceURL);
        context.initializeWithInstance(catalystInstance);
        // Besides the packages' modules, only this module and UIManagerModule are registered;
        // React Native's core package also registers many others, such as timing and exception
        // modules, none of which exist here.
        catalystInstance.addNativeModule(new DeviceEventManagerModule(context, new DefaultHardwareBackBtnHandler() {
            @Override
            public void invokeDefaultOnBackPressed() {
                ReactInstanceManager.this.invokeDefaultOnBackPressed();
            }
        }));
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                catalystInstance.addNativeModule(module);
            }
            mViewManagers.addAll(reactPackage.createViewManagers(context));
        }
        catalystInstance.addNativeModule(new UIManagerModule(context, mViewManagers));
        for (NativeModule module : catalystInstance.getNativeModules()) {
            module.initialize();
        }
        mCurrentReactContext = context;
        mCRNInfo.isValidCache = true;
        if (mCurrentActivity != null && mLifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
            rootView.runApplication(context);
        }
        if (mLoadedListener != null) {
            mLoadedListener.onReactContextLoaded(this);
        }
    }

    public boolean hasLoaedReactNativeContext() {
        return mCurrentReactContext != null;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public CatalystInstance getCatalystInstance() {
        return mCurrentReactContext == null ? null : mCurrentReactContext.getCatalystInstance();
    }

    public List<ViewManager> getViewManagers() {
        return mViewManagers;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    void attachMeasuredRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
        if (mCurrentReactContext != null) {
            rootView.runApplication(mCurrentReactContext);
        }
    }

    void detachRootView(ReactRootView rootView) {
        if (mAttachedRootViews.remove(rootView) && mCurrentReactContext != null) {
            mCurrentReactContext.getNativeModule(UIManagerModule.class).removeRootView(rootView.getRootViewTag());
            mCurrentReactContext.getCatalystInstance().getJSRuntime().record("AppRegistry", "unmountApplicationComponentAtRootTag", rootView.getRootViewTag());
        }
    }

    public List<ReactRootView> getAttachedRootViews() {
        return new ArrayList<>(mAttachedRootViews);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        UiThreadUtil.assertOnUiThread();
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause() {
        UiThreadUtil.assertOnUiThread();
        mDefaultBackButtonImpl = null;
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostPause(Activity activity) {
        if (activity != mCurrentActivity) {
            throw new AssertionError("Pausing an activity that is not the current activity");
        }
        onHostPause();
    }

    public void onHostDestroy() {
        UiThreadUtil.assertOnUiThread();
        if (mCurrentReactContext != null && mLifecycleState != LifecycleState.BEFORE_CREATE) {
            mCurrentReactContext.onHostDestroy();
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    /** The back key goes to JS; when JS has no handler for it, the host's default handling runs. */
    public void onBackPressed() {
        UiThreadUtil.assertOnUiThread();
        if (mCurrentReactContext == null) {
            invokeDefaultOnBackPressed();
            return;
        }
        DeviceEventManagerModule deviceEventManagerModule = mCurrentReactContext.getNativeModule(DeviceEventManagerModule.class);
        deviceEventManagerModule.emitHardwareBackPressed();
        // React Native leaves this choice to JS, which calls the default handler back later when
        // nothing consumed the event; here the recorded handlesBackPress flag decides at once.
        if (!mCurrentReactContext.getCatalystInstance().getJSRuntime().handlesBackPress) {
            deviceEventManagerModule.invokeDefaultBackPressHandler();
        }
    }

    private void invokeDefaultOnBackPressed() {
        UiThreadUtil.assertOnUiThread();
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void destroy() {
        // React Native's destroy asserts that it runs on the UI thread; this one does no thread
        // check.
        mDestroyed = true;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        mAttachedRootViews.clear();
        mCRNInfo.instanceState = CRNInfo.InstanceState.None;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public static class Builder {
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private String mJSBundleFile;
        private String mBundleScript;
        private String mBundleScriptURL;
        private String mJSMainModuleName;
        private boolean mUseDeveloperSupport;
        /**
         * React Native's builder starts with no lifecycle state, and its build throws if none was
         * set; here BEFORE_CREATE is the default.
         */
        private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;
        private NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            mJSBundleFile = jsBundleFile;
            return this;
        }

        /** The fork's in-memory bundle: the script's text and the URL it came from. */
        public Builder setBundleScript(String script, String sourceURL) {
            mBundleScript = script;
            mBundleScriptURL = sourceURL;
            return this;
        }

        /**
         * The name is stored but never read here; React Native uses it with developer support to
         * fetch the bundle from the development server, which this class never contacts.
         */
        public Builder setJSMainModuleName(String jsMainModuleName) {
            mJSMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setUseOldBridge(boolean useOldBridge) {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        public Builder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
            mNativeModuleCallExceptionHandler = handler;
            return this;
        }

        public ReactInstanceManager build() {
            // React Native's build also throws when developer support is off and no bundle is
            // given; here such a builder succeeds, and the absent bundle surfaces only at load
            // time, as the Error state.
            if (mApplication == null) {
                throw new IllegalStateException("Application property has not been set with this builder");
            }
            return new ReactInstanceManager(this);
        }
    }
}
