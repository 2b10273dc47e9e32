// Stand-in for the React Native fork's ReactRootView: the view a page's module renders into. When
// its instance's context is ready it runs the module (AppRegistry.runApplication reaches JS); on
// its first layout after that it marks the instance rendered and calls the display callback.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

public class ReactRootView extends FrameLayout {
    public interface OnReactRootViewDisplayCallback {
        void reactRootViewPageDisplay();
    }

    private static int sNextRootViewTag = 1;

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mLaunchOptions;
    private OnReactRootViewDisplayCallback mDisplayCallback;
    private boolean mIsEntryRootView;
    private boolean mAllowStatistic;
    private boolean mApplicationRunning;
    private boolean mDisplayed;
    private int mRootViewTag;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        // React Native asserts that this runs on the UI thread and throws if the view is already
        // attached to an instance manager; this version checks neither and simply replaces the
        // manager.
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mLaunchOptions = launchOptions;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachMeasuredRootView(this);
    }

    void runApplication(ReactContext context) {
        if (mApplicationRunning) {
            return;
        }
        mApplicationRunning = true;
        mRootViewTag = sNextRootViewTag;
        sNextRootViewTag += 10;
        setId(mRootViewTag);
        context.getNativeModule(UIManagerModule.class).addMeasuredRootView(this);
        WritableMap appParams = Arguments.createMap();
        appParams.putDouble("rootTag", mRootViewTag);
        if (mLaunchOptions != null) {
            appParams.putMap("initialProps", Arguments.fromBundle(mLaunchOptions));
        }
        context.getCatalystInstance().getJSRuntime().record("AppRegistry", "runApplication", mJSModuleName, appParams);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mApplicationRunning && !mDisplayed && mReactInstanceManager != null) {
            mDisplayed = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mReactInstanceManager == null) {
                        return;
                    }
                    mReactInstanceManager.getCRNInfo().isRendered = true;
                    if (mDisplayCallback != null) {
                        mDisplayCallback.reactRootViewPageDisplay();
                    }
                }
            });
        }
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
        mApplicationRunning = false;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getLaunchOptions() {
        return mLaunchOptions;
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }

    public boolean isApplicationRunning() {
        return mApplicationRunning;
    }

    public void markEntryRootView(boolean isEntryRootView) {
        mIsEntryRootView = isEntryRootView;
    }

    public void setAllowStatistic(boolean allowStatistic) {
        mAllowStatistic = allowStatistic;
    }

    public void setReactRootViewDisplayCallback(OnReactRootViewDisplayCallback callback) {
        mDisplayCallback = callback;
    }
}
