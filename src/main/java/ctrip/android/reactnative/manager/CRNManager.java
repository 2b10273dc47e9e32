/*
 * A singleton that builds a React Native instance manager for a CRNBaseActivity, gets its JS
 * bundle through RNBundleFileManager, starts rendering into the activity's root view, and launches
 * CRNBaseActivity for a URL. The expected order is this: createReactManager, whose callback
 * returns the built ReactInstanceManager, then createReactRootView, then startReactRender.
 * startReactRender reads the manager, root view and URL back from the activity.
 */
package ctrip.android.reactnative.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.tools.RNBundleFileManager;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.business.controller.CtripConfig;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.LogUtil;

import java.io.File;

public class CRNManager {

    /**
     * Intent extra key under which startReactNativeActivity stores the CRNURL.
     */
    public static final String INTENT_COMPONENT_NAME = "ComponentName";

    private static volatile CRNManager instance = null;

    private CRNManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static CRNManager getInstance() {
        if (instance == null) {
            instance = new CRNManager();
        }
        return instance;
    }

    /**
     * The builder is set up synchronously but built only once the bundle has loaded. If loading
     * fails, callBack is never called and the activity shows its error instead.
     */
    public void createReactManager(final CRNBaseActivity activity, final CRNBaseActivity.InitReactNativeCallBack callBack) {
        final CRNURL crnUrl = activity.getCrnURL();
        if (crnUrl == null) {
            LogUtil.e("crnUrl is null!");
            return;
        }
        // The JS main module name is the requested file name without its suffix.
        final ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
            .setApplication(activity.getApplication())
            .setJSMainModuleName(crnUrl.getRequestFileNameWithoutSuffix())
            .setInitialLifecycleState(activity.getLifecycleState());
        //设置 packages
        for (ReactPackage reactPackage : activity.getPackages()) {
            builder.addPackage(reactPackage);
        }

        // Developer support is set only outside production or when xlg logging is on, and even
        // then it is enabled only on Lollipop or lower.
        if (!CtripConfig.isProductEnv() || LogUtil.xlgEnabled()) {
            builder.setUseDeveloperSupport(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP);
        }

        RNBundleFileManager.getJSBundleScript(crnUrl, new RNBundleFileManager.OnBundleFileLoadedCallback() {
            @Override
            public void onLoadedSuccess(RNBundleFileManager.JSBundle bundle) {
                // The bundle text and its path are passed together; for online bundles the path is
                // the URL.
                builder.setBundleScript(bundle.bundleFileStr, bundle.moduleFilePath);
                callBack.complete(builder.build());
            }

            @Override
            public void onLoadedFailed(Exception e) {
                activity.showError();
            }
        });

    }

    public ReactRootView createReactRootView(CRNBaseActivity activity) {
        return new ReactRootView(activity);
    }

    /**
     * 显示视图
     *
     * @param activity
     */
    public void startReactRender(CRNBaseActivity activity) {
        // Header visibility follows the URL's flag before rendering starts. createReactManager
        // must have completed first so that the activity holds a manager.
        activity.showOrhideHeader(activity.getCrnURL().isRNURLHideNavigationBar());
        activity.getReactRootView().startReactApplication(
            activity.getReactInstanceManager(),
            activity.getCrnURL().getModuleName(),
            activity.getLaunchOptions()
        );
    }

    private void attachBundleFile(CRNBaseActivity activity, ReactInstanceManager.Builder builder) {
    }

    /**
     * 启动 react native
     *
     * @param crnurl
     * @param activity
     * @return
     */
    public boolean startReactNativeActivity(CRNURL crnurl, Context activity) {
        // Packages for the URL are installed before the file check, so a File URL's file can exist
        // by the time it is checked.
        H5InstallManager.installPackagesForURLIfNeed(activity, crnurl.getUrl());
        // Only File sources are checked for existence, and a missing file returns false without
        // launching; every other source type launches.
        if (crnurl.getRnSourceType() == CRNURL.SourceType.File && !new File(crnurl.getAbsoluteFilePath()).exists()) {
            return false;
        }
        Intent intent = new Intent(activity, CRNBaseActivity.class);
        intent.putExtra(INTENT_COMPONENT_NAME, crnurl);
        activity.startActivity(intent);
        return true;
    }

}
