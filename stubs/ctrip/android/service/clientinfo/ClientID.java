// Stand-in for the host app's client id: made once per install (the real one comes from the
// company's server) and kept in the preferences.
package ctrip.android.service.clientinfo;

import java.util.Random;

import ctrip.foundation.sp.SharedPreferenceUtil;

public class ClientID {
    private static final String KEY = "client_id";

    public static synchronized String getClientID() {
        String id = SharedPreferenceUtil.getString(KEY, "");
        if (id.isEmpty()) {
            id = String.format("%020d", Math.abs(new Random().nextLong()));
            SharedPreferenceUtil.putString(KEY, id);
        }
        return id;
    }
}
