// Stand-in for the host's hybrid util plugin: the app's version name, and picked pictures as the
// hybrid pages get them.
package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ctrip.business.pic.picupload.ImagePicker;

public class H5UtilPlugin {
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** {picInfo: [{imagePath, servicePath, isFromCamera}]} of the pictures. */
    public static JSONObject handlerPicInfoList(ArrayList<ImagePicker.ImageInfo> images) {
        JSONObject result = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            for (ImagePicker.ImageInfo image : images) {
                list.put(new JSONObject().put("imagePath", image.nativePath).put("servicePath", image.servicePath)
                        .put("isFromCamera", image.isFromCamera));
            }
            result.put("picInfo", list);
        } catch (JSONException e) {
            // put fails only on a non-finite number
        }
        return result;
    }
}
