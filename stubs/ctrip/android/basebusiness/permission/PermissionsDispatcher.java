// Stand-in for the host app's runtime-permission helper on Android's own permission calls: granted
// permissions are answered at once, the others are requested from the activity.
package ctrip.android.basebusiness.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsDispatcher {
    public static void checkPermissions(Activity activity, int requestCode, PermissionListener listener, boolean showRationale, String... permissions) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            int[] results = new int[granted.size()];
            listener.onPermissionsGranted(requestCode, results, granted.toArray(new String[0]));
        } else {
            listener.onShowRequestPermissionRationale(requestCode, showRationale, missing.toArray(new String[0]));
        }
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        activity.requestPermissions(permissions, requestCode);
    }
}
