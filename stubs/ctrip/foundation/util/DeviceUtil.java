// Stand-in for the host app's device helpers on Android's display metrics and build data.
package ctrip.foundation.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class DeviceUtil {
    public static int getPixelFromDip(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isX86CPU(Context context) {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /** The status bar's height in px, from the system's dimension. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
