/*
 * Holds static helpers that set up and launch React Native screens: choosing the React packages,
 * deciding whether a page may run in debug mode, opening the page's Activity, installing the
 * shared common bundle and fitting custom image resolvers into React Native. isCRNCanDebug calls
 * setCRNDevHost, so checking debug ability also stores the page's dev host. setLocalImageHandler
 * installs CRNLocalSourceHandler and CRNResourceUriHandler, and the second one relies on the
 * common-bundle paths that the bundle helpers here manage.
 */
package ctrip.android.reactnative.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.facebook.react.views.imagehelper.ResourceUriHelper;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.packages.CRNBaseReactPackage;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.AppInfoUtil;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.util.Arrays;
import java.util.List;

public class CRNHelp {
    public static final String INTENT_COMPONENT_NAME = "ComponentName";

    public CRNHelp() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    /**
     * A null host is ignored, so any stored host is kept. Otherwise the value is written to
     * default shared preferences under "debug_http_host" with apply(), which saves it in the
     * background.
     */
    public static void setCRNDevHost(String devHost) {
        if (devHost != null)
            PreferenceManager.getDefaultSharedPreferences(CtripBaseApplication.getInstance().getBaseContext()).edit().putString("debug_http_host", devHost).apply();
    }

    /**
     * Returns false for a null argument or a non-Online source type. It is true only in a
     * non-production environment, or when xlg logging is on, and the overlay check passes.
     */
    public static boolean isCRNCanDebug(CRNURL url, Context context) {
        boolean result = false;
        if (url != null && context != null && url.getRnSourceType() == CRNURL.SourceType.Online) {
            if (!CtripConfig.isProductEnv() || (LogUtil.xlgEnabled())) {
                // This side effect happens before the permission check, so the host is saved even
                // when the method returns false.
                setCRNDevHost(url.getHostInfo());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M (API 23) on, overlay permission has to be granted at runtime.
                    // Older versions grant it at install, so the result is simply true there.
                    result = Settings.canDrawOverlays(context);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public static List<ReactPackage> getPackages() {
        return Arrays.asList(new MainReactPackage(), new CRNBaseReactPackage());
    }

    /**
     * The CRNURL travels as the "ComponentName" extra for CRNBaseActivity to read. The method
     * returns true whenever startActivity does not throw.
     */
    public static boolean startReactNativeActivity(CRNURL crnURL, Context context) {
        Intent intent = new Intent(context, CRNBaseActivity.class);
        intent.putExtra(INTENT_COMPONENT_NAME, crnURL);
        // Starting an Activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK because there is no current task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public static void setLocalImageHandler() {
        // In debuggable builds both handlers are left unset, so any handlers already registered
        // stay in place.
        if (AppInfoUtil.isApkDebugable()) {
            return;
        }
        ResourceDrawableIdHelper.setLocalSourceHandler(new CRNLocalSourceHandler());
        ResourceUriHelper.setAssetResourceHandler(new CRNResourceUriHandler());
    }

    public static void installCommonBundleIfNeed(Context context) {
        H5InstallManager.installPackagesForPackageName(context, "rn_common_android");
    }

    public static String getRNCommonBundleWorkDir() {
        return H5InstallManager.webappWorkDir.getAbsolutePath();
    }

}
