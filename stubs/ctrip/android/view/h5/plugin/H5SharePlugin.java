// Stand-in for the host's hybrid share plugin: the channels a page's share list offers, and the
// content of the list's entry for a channel (an entry without a shareType serves every channel).
package ctrip.android.view.h5.plugin;

import org.json.JSONArray;
import org.json.JSONObject;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

public class H5SharePlugin {
    public static int getShareTypeFromShareDataList(JSONArray list) {
        int mask = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            CTShare.CTShareType type = entry == null ? null : CTShare.CTShareType.getShareTypeByName(entry.optString("shareType"));
            if (entry != null && entry.optString("shareType").isEmpty()) {
                for (CTShare.CTShareType any : CTShare.CTShareType.values()) {
                    mask |= any.getValue();
                }
            } else if (type != null) {
                mask |= type.getValue();
            }
        }
        return mask;
    }

    public static CTShare.CTShareDataSourceListener getShareDataSourceListener(final JSONArray list, final boolean disableResultToast) {
        return type -> {
            JSONObject found = null;
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry != null && (type.getName().equalsIgnoreCase(entry.optString("shareType"))
                        || (found == null && entry.optString("shareType").isEmpty()))) {
                    found = entry;
                }
            }
            if (found == null) {
                return null;
            }
            CTShareModel model = new CTShareModel(found.optString("title"), found.optString("text"), found.optString("linkUrl"), found.optString("imageUrl"));
            model.setShowResultToast(!disableResultToast);
            return model;
        };
    }
}
