// Stand-in for the host app's photo gallery: a plain screen (a dialog) listing the images passed,
// as thumbnails (a list of all) or large (the one at the index, with its place in the list).
package ctrip.base.ui.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.ArrayList;

public class Gallery {
    /** What the gallery's share button would share (null: no share button). */
    public static JSONArray hybridShareDataList;
    public static String galleryBusinessCode;

    public static void showSmallImages(Activity activity, ArrayList<ImageItem> images) {
        show(activity, images, 0, images.size());
    }

    public static void showLargeImages(Activity activity, ArrayList<ImageItem> images, int index) {
        int shown = Math.max(0, Math.min(index, images.size() - 1));
        show(activity, images, shown, Math.min(images.size(), shown + 1));
    }

    private static void show(Activity activity, ArrayList<ImageItem> images, int from, int to) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = from; i < to; i++) {
            ImageItem item = images.get(i);
            TextView text = new TextView(activity);
            text.setText((to - from == 1 ? (i + 1) + "/" + images.size() + " " : "") + item.name + " "
                    + (to - from == 1 ? item.largeUrl : item.smallUrl));
            list.addView(text);
        }
        if (hybridShareDataList != null) {
            TextView share = new TextView(activity);
            share.setText("分享");
            list.addView(share);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        dialog.setContentView(scroll);
        dialog.show();
    }
}
