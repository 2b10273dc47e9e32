// Stand-in for the host app's device information on Android's Build and settings.
package ctrip.business.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ctrip.base.component.CtripBaseApplication;

public class DeviceInfoUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(CtripBaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static boolean isTablet() {
        return (CtripBaseApplication.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether an su binary lies in one of the usual places. */
    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) CtripBaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The IMEI, or "" where the app may not read it. */
    public static String getTelePhoneIMEI() {
        try {
            String imei = telephony().getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The IMSI, or "" where the app may not read it. */
    public static String getTelePhoneIMSI() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static Map<String, String> getDeviceInfoMap() {
        Map<String, String> map = new HashMap<>();
        map.put("brand", getDeviceBrand());
        map.put("model", getDeviceModel());
        map.put("androidId", getAndroidID());
        map.put("imei", getTelePhoneIMEI());
        return map;
    }

    public static int getPixelFromDip(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
