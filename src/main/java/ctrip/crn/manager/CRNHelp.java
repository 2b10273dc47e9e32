/*
 * Static helpers for hosting React Native screens. They cover dev-host setup and debug gating, the
 * package list, launching CRNBaseActivity with a CRNURL, local image and asset resolution, error
 * statistics and bridge-error broadcasts, foreground and background events sent to JS, screenshots
 * passed to BitmapUtil.bitmapToBase64, and native library path setup. The only mutable shared
 * state is a lazily loaded resource-module map read by the drawable resolver that
 * setLocalImageHandler installs. isCRNCanDebug also writes the dev host to preferences as a side
 * effect before its permission check.
 */
package ctrip.crn.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.views.imagehelper.CRNAssetResourceHandler;
import com.facebook.react.views.imagehelper.CRNLocalSourceHandler;
import com.facebook.react.views.imagehelper.CRNResourceUriHelper;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import ctrip.android.basebusiness.Env;
import ctrip.android.basebusiness.utils.DeviceUtil;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.packages.CRNBaseReactPackage;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.pkg.H5Package;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.CRNURL;
import ctrip.crn.proxy.soloader.CRNSoLoader;
import ctrip.crn.utils.CRNLogUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.BitmapUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Description : React Native Helper Class
 */
@SuppressWarnings("unused")
public class CRNHelp {
    /**
     * Intent extra key under which startReactNativeActivity stores the CRNURL.
     */
    public static final String INTENT_COMPONENT_NAME = "ComponentName";
    /**
     * Used both as the package name installed on x86 devices and as the directory name under the
     * webapp work dir where installFixedSoLib looks for native libraries.
     */
    public static final String SO_X86_REACTNATIVE_PACKAGE = "so_x86_reactnative";


    /**
     * Action of the local broadcast sent by notifyBridgeExecuteError.
     */
    public static final String RCTBridgeExecuteErrorNotification = "RCTBridgeExecuteErrorNotification";

    /**
     * Loaded on a non-debuggable call of setLocalImageHandler and fetched again while it is still
     * null; its values serve as package names for getIdentifier, and its keys are ignored.
     */
    private static HashMap<String, String> mResourceModuleConfigMap = null;

    /**
     * Null hosts are ignored; otherwise the host is saved under "debug_http_host", and apply
     * updates memory at once while writing to disk in the background.
     */
    public static void setCRNDevHost(String host) {
        if (host == null) return;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(FoundationContextHolder.context).edit();
        edit.putString("debug_http_host", host);
        edit.apply();
    }

    /**
     * True only for an Online-source URL outside production, unless LogUtil.xlgEnabled() is true,
     * and on Android M or later only with overlay permission; a non-Online URL returns false
     * without touching preferences.
     */
    public static boolean isCRNCanDebug(CRNURL componentName, Context context) {
        if (componentName != null && context != null) {
            if (componentName.getRnSourceType() != CRNURL.SourceType.Online) return false;

            if (Env.isProductEnv() && !LogUtil.xlgEnabled()) return false;

            // Runs before the permission check, so the host is stored even when this method then
            // returns false for lack of overlay permission.
            setCRNDevHost(componentName.getHostInfo());

            // Below API 23 the overlay permission is granted at install, so no runtime check is
            // needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context);
            } else {
                return true;
            }
        }
        return false;
    }

    // 增加Packages
    public static List<ReactPackage> getPackages() {
        // A new list is built on each call, with the stock main package first and the base package
        // second.
        List<ReactPackage> packages = new ArrayList<>();

        packages.add(new MainReactPackage());
        packages.add(new CRNBaseReactPackage());
        
        return packages;
    }

    /**
     * 启动页面
     */
    public static boolean startReactNativeActivity(CRNURL componentName, Context context) {
        // 直接在当前类中启动React Native的Activity
        Intent intent = new Intent(context, CRNBaseActivity.class);
        intent.putExtra(INTENT_COMPONENT_NAME, componentName);

        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Always reports true; a failure in startActivity surfaces as an exception rather than a
        // false result.
        return true;
    }

    public static void setLocalImageHandler(CRNURL crnurl) {
        // The drawable resolver is installed only in non-debuggable builds.
        if (!Env.isApkDebugable()) {
            if (mResourceModuleConfigMap == null)
                mResourceModuleConfigMap = CRNProvider.provideResourceModuleConfig();
            ResourceDrawableIdHelper.setCRNLocalSourceHandler(new CRNLocalSourceHandler() {
                @Override
                public int resolveResourceId(Context context, String resourceName) {
                    if (mResourceModuleConfigMap == null) {
                        return 0;
                    }
                    // Tries each configured package in HashMap iteration order, which is
                    // unspecified, and returns the first nonzero drawable id.
                    Iterator iterator = mResourceModuleConfigMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        int drawableId = context.getResources().getIdentifier(resourceName, "drawable", mResourceModuleConfigMap.get(name));
                        if (drawableId != 0) {
                            return drawableId;
                        }
                    }
                    // Zero means not found, following getIdentifier's convention; it is also
                    // returned when the map is null.
                    return 0;
                }
            });
        }

        if (crnurl != null && crnurl.isUnbundleURL()) {
            CRNResourceUriHelper.setCRNAssetResourceHandler(new CRNAssetResourceHandler() {
                @Override
                public Uri resolveResource(Context context, Uri uri) {
                    String path = uri.getPath();

                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            return Uri.parse("file://" + path);
                        }
                    }
                    return null;
                }
            });
        }
    }

    public static void installCommonBundleIfNeed(Context context) {
        H5InstallManager.installPackagesForPackageName(context, "rn_common");
    }

    /**
     * Synchronized on the class, so concurrent uploads run one at a time; a null exception or URL
     * records nothing.
     */
    public static synchronized void uploadRNErrorStatistic(Exception ex, CRNURL crnurl, String errorFrom,
                                                           boolean isErrorInBackground) {
        try {
            if (ex == null || crnurl == null) {
                return;
            }
            // A null message becomes "unknown error", so the tag is never null.
            String errorMessage = ex.getMessage() == null ? "unknown error" : ex.getMessage();
            HashMap<String, Object> tags = new HashMap<>();
            tags.put("message", errorMessage);
            tags.put("errorFrom", errorFrom);
            // The flag is stored as the string "true" or "false", not as a Boolean.
            tags.put("isErrorInBackground", (isErrorInBackground ? "true" : "false"));
            CRNLogUtil.logCRNMetrics(crnurl.getModuleName(), CRNLogUtil.kCRNLogLoadFailed,
                    0, tags);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void emmitSwitchGroundMsg(ReactInstanceManager reactInstanceManager, boolean
            isEnterForeground) {
        if (reactInstanceManager == null) {
            return;
        }
        // No event is sent until the manager has a current React context.
        if (reactInstanceManager.getCurrentReactContext() != null) {
            // Any failure while getting the emitter or emitting is printed and swallowed.
            try {
                DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = reactInstanceManager.getCurrentReactContext
                        ().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                jsModule.emit(isEnterForeground ? "AppEnterBackground" : "AppEnterForeground", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String captureScrollShot(ScrollView scrollView) {
        if (scrollView == null) return null;
        // Canvas height is the summed height of the direct children, which for a ScrollView's
        // single child is the full content height, e.g. 2000 px for a 2000 px child. Each child is
        // given a white background that stays set after the capture.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // RGB_565 uses 2 bytes per pixel, so 1080 x 5000 needs about 10.8 MB; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        // Because the canvas is sized to the content, the whole content is rendered and not just
        // the visible viewport.
        scrollView.draw(canvas);
        return BitmapUtil.bitmapToBase64(bitmap);
    }

    public static String captureScreenShot(Activity activity) {
        // The decor view comes from the outermost parent activity, so an embedded child activity
        // captures its host's window.
        Activity top = getTopActivity(activity);
        View view = top.getWindow().getDecorView();
        if (view != null) {
            try {
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap screenBitmap = view.getDrawingCache();
                int statusBarHeight = DeviceUtil.getStatusBarHeight(activity);//状态栏高度
                // The status bar strip is cut from the top, e.g. a 1920 px cache with a 72 px
                // status bar gives a 1848 px image starting at y=72.
                int height = screenBitmap.getHeight() - statusBarHeight;
                screenBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, screenBitmap.getWidth(), height);
                return BitmapUtil.bitmapToBase64(screenBitmap);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (view != null) {
                    view.destroyDrawingCache();
                }
            }
        }
        return null;
    }

    private static Activity getTopActivity(Activity activity) {
        Activity result = activity;
        // Follows getParent until it reaches an activity with no parent.
        while (null != result.getParent()) {
            result = result.getParent();
        }
        return result;
    }

    public static String getFontDownloadPath() {
        Context context = FoundationContextHolder.context;
        // getDir creates the private directory if it is missing, and the trailing slash lets
        // callers append file names directly.
        return context.getDir("fontDownload", Context.MODE_PRIVATE).getPath() + "/";
    }

    public static void notifyBridgeExecuteError(Context context, ReactInstanceManager reactInstanceManager, int errorCode) {
        // Returns silently when either the manager or the context is missing.
        if (null == reactInstanceManager || null == context) {
            return;
        }
        try {
            Intent intent = new Intent(RCTBridgeExecuteErrorNotification);
            JSONObject userInfo = new JSONObject();
            userInfo.put("errorCode", "" + errorCode);
            userInfo.put("businessURL", reactInstanceManager.getCRNInfo().businessURL);
            userInfo.put("usedTimestamp", "" + reactInstanceManager.getCRNInfo().usedTimestamp);
            if (userInfo != null) {
                // The error code and timestamp become strings through concatenation, e.g. 3
                // becomes "3".
                intent.putExtra("errorCode", "" + errorCode);
                intent.putExtra("businessURL", reactInstanceManager.getCRNInfo().businessURL);
                intent.putExtra("usedTimestamp", "" + reactInstanceManager.getCRNInfo().usedTimestamp);
            }
            // Sent through LocalBroadcastManager, so only receivers registered in this process get
            // it; any failure is printed and swallowed.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装 FixedSoLib 包
     *
     * @param context context
     */
    public static void installFixedSoLib(Context context) {
        // x86 devices install the package first, so the folder check below can find it.
        if (DeviceUtil.isX86CPU(context)) {
            // 判断设备是 x86 架构的 CPU，安装 x86 so 包
            H5InstallManager.installPackagesForPackageName(context, SO_X86_REACTNATIVE_PACKAGE);
        }
        // Nothing is configured unless the folder exists; if it does, the arm path is set on all
        // devices, while non-x86 devices only clear the x86 flag.
        String soLibPath = H5Package.webappWorkDir.getPath() + "/" + SO_X86_REACTNATIVE_PACKAGE;
        File soLibFolder = new File(soLibPath);
        if (soLibFolder.exists()) {
            if (DeviceUtil.isX86CPU(context)) {
                CRNSoLoader.setX86Cpu(true);
                CRNSoLoader.setX86SoLibPath(soLibPath);
            } else {
                CRNSoLoader.setX86Cpu(false);
            }
            CRNSoLoader.setArmSolibPath(context.getApplicationInfo().nativeLibraryDir);
        }
    }

}
