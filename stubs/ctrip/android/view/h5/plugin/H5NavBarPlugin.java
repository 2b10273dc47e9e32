// Stand-in for the host app's hybrid nav bar plugin: the nav bar menu items a page gives as JSON
// ({"tagname": "share", "value": "Share"}), and the home and message center entries among them.
package ctrip.android.view.h5.plugin;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class H5NavBarPlugin {
    public static final String TAG_HOME = "home";
    public static final String TAG_MESSAGE_CENTER = "message_center";

    public static class NavItem {
        public String tagname;
        public String value;
    }

    public static ArrayList<NavItem> getNavItemListFromJsonArray(JSONArray array, Context context) {
        ArrayList<NavItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null && object.optString("tagname").length() > 0) {
                NavItem item = new NavItem();
                item.tagname = object.optString("tagname");
                item.value = object.optString("value", item.tagname);
                items.add(item);
            }
        }
        return items;
    }

    public static boolean checkShowHomeNavItem(ArrayList<NavItem> items) {
        for (NavItem item : items) {
            if (TAG_HOME.equals(item.tagname)) {
                return true;
            }
        }
        return false;
    }

    public static void filterHomeAndMessageCenterMenu(ArrayList<NavItem> items) {
        for (Iterator<NavItem> it = items.iterator(); it.hasNext(); ) {
            String tag = it.next().tagname;
            if (TAG_HOME.equals(tag) || TAG_MESSAGE_CENTER.equals(tag)) {
                it.remove();
            }
        }
    }
}
