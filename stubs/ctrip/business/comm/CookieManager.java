// Stand-in for the host SOTP client's cookie: the key-value extensions sent with every SOTP
// request, kept in memory for the app's life; an update replaces the values of the keys it names.
package ctrip.business.comm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ctrip.business.model.header.Extention;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();
    private final Map<String, String> mCookies = new LinkedHashMap<>();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<Extention> getCookieToExtentions() {
        ArrayList<Extention> extentions = new ArrayList<>();
        for (Map.Entry<String, String> entry : mCookies.entrySet()) {
            Extention extention = new Extention();
            extention.Key = entry.getKey();
            extention.Value = entry.getValue();
            extentions.add(extention);
        }
        return extentions;
    }

    public synchronized void UpdateCookiesOrNot(ArrayList<Extention> extentions) {
        for (Extention extention : extentions) {
            mCookies.put(extention.Key, extention.Value);
        }
    }
}
