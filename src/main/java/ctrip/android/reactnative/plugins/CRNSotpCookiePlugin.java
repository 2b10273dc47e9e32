/*
 * Reads and writes SOTP cookie entries for JS under the plugin name "SOTPCookie". getSOTPCookie
 * flattens CookieManager's Extention list into one key-value map. setSOTPCookie turns each
 * readable entry of params into an Extention and hands the whole list to UpdateCookiesOrNot. Both
 * methods answer through CRNPluginManager, with a failure map if anything outside the per-key loop
 * throws.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.comm.CookieManager;
import ctrip.business.model.header.Extention;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

public class CRNSotpCookiePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "SOTPCookie";
    }

    @CRNPluginMethod("getSOTPCookie")
    public void getSOTPCookie(Activity currentActivity, String name, ReadableMap params, Callback callback) {
        try {
            ArrayList<Extention> extensions = CookieManager.getInstance().getCookieToExtentions();
            WritableNativeMap response = new WritableNativeMap();
            // A null or empty list yields an empty map that is still sent as success. If two
            // entries share a key, the later putString overwrites the earlier one.
            if (extensions != null && extensions.size() > 0) {
                for (Extention extention : extensions) {
                    response.putString(extention.Key, extention.Value);
                }
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getSOTPCookie"), response);
        } catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("getSOTPCookie", "error when parse cookie extension"));
        }
    }

    @CRNPluginMethod("setSOTPCookie")
    public void setSOTPCookie(Activity currentActivity, String name, ReadableMap params, Callback callback) {
        try {
            ReadableMapKeySetIterator keyIterator = params.keySetIterator();
            ArrayList<Extention> extensions = new ArrayList<>();
            while (keyIterator.hasNextKey()) {
                // The per-entry try means that a key whose getString throws is logged and skipped,
                // while the remaining keys are still collected.
                try {
                    String key = keyIterator.nextKey();
                    String value = params.getString(key);
                    Extention extention  = new Extention();
                    extention.Key = key;
                    extention.Value = value;
                    extensions.add(extention);
                } catch (Exception e) {
                    LogUtil.e("error when parse key,value", e);
                }
            }
            // The list is handed over even when it is empty, for example when params has no keys.
            CookieManager.getInstance().UpdateCookiesOrNot(extensions);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("setSOTPCookie"));
        } catch (Exception e) {
            // A null params makes keySetIterator throw, so the exception lands here and produces
            // this failure map.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("setSOTPCookie", "error when update cookie extension"));
        }
    }
}
