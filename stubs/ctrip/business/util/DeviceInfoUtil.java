// Stand-in for the host app's device information on Android's Build and settings.
package ctrip.business.util;

import android.os.Build;
import android.provider.Settings;

import ctrip.base.component.CtripBaseApplication;

public class DeviceInfoUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(CtripBaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
