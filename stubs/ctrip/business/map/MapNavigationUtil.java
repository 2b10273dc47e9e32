// Stand-in for the host app's map navigation: a dialog listing the map apps on the device that
// take a geo: address; the one picked opens on the destination and is answered by its name.
package ctrip.business.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class MapNavigationUtil {
    public static final int NormalNav = 0;
    public static final int OverseaNav = 1;

    public interface OnMapSelectedCallback {
        void selectedMapCallback(String selectMap);
    }

    private final Activity mActivity;

    private MapNavigationUtil(Activity activity) {
        mActivity = activity;
    }

    public static MapNavigationUtil getInstance(Activity activity) {
        return new MapNavigationUtil(activity);
    }

    public void popMapNavigationDialog(String fromLongitude, String fromLatitude, String fromTitle, Bundle to, String toTitle,
                                       int navigationType, CtripLatLng.CTLatLngType latLngType, String mode, final OnMapSelectedCallback callback) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + to.getString("mGeoLatStr") + "," + to.getString("mGeoLongStr")
                + "?q=" + Uri.encode(to.getString("mGeoLatStr") + "," + to.getString("mGeoLongStr") + "(" + toTitle + ")")));
        final List<ResolveInfo> maps = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        final String[] names = new String[maps.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(maps.get(i).loadLabel(mActivity.getPackageManager()));
        }
        new AlertDialog.Builder(mActivity).setTitle(names.length == 0 ? "没有可用的地图" : "选择地图")
                .setItems(names, (dialog, which) -> {
                    intent.setPackage(maps.get(which).activityInfo.packageName);
                    mActivity.startActivity(intent);
                    callback.selectedMapCallback(names[which]);
                })
                .setNegativeButton("取消", (dialog, which) -> callback.selectedMapCallback(null))
                .show();
    }
}
