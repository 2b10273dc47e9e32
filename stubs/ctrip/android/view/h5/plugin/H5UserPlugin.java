// Stand-in for the host's hybrid user plugin: the signed-in user as the hybrid pages get it.
package ctrip.android.view.h5.plugin;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.business.login.CtripLoginManager;

public class H5UserPlugin {
    /** The signed-in user ({} when nobody is). */
    public static JSONObject getUserInfo() {
        JSONObject info = new JSONObject();
        if (CtripLoginManager.getUserId() != null) {
            try {
                info.put("userID", CtripLoginManager.getUserId());
                info.put("isNonUser", CtripLoginManager.isNonMemberLogin());
            } catch (JSONException e) {
                // put fails only on a non-finite number
            }
        }
        return info;
    }
}
