/*
 * Bridges JS key-value storage to CTStorage under the plugin name "Storage". Each of the three
 * methods maps params onto SaveParams and forwards its fields.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.database.CTStorage;
import ctrip.crn.proxy.utils.ReactNativeJson;

public class CRNStoragePlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Storage";
    }

    @CRNPluginMethod("save")
    public void save(Activity activity, String name, ReadableMap params, Callback callback) {
        SaveParams saveParam = ReactNativeJson.convertToPOJO(params, SaveParams.class);
        // Arguments go in the order domain, key, value, expires, whereas getAsync below takes the
        // key before the domain.
        CTStorage.getInstance().set(saveParam.domain, saveParam.key, saveParam.value, saveParam.expires);
    }

    @CRNPluginMethod("load")
    public void load(Activity activity, String name, ReadableMap params, final Callback callback) {
        SaveParams saveParams = ReactNativeJson.convertToPOJO(params, SaveParams.class);
        CTStorage.getInstance().getAsync(saveParams.key, saveParams.domain, null, new CTStorage.ResultCallback() {
            @Override
            public void onResult(String value) {
                // A null result is sent as "", so JS sees a missing entry and an empty stored
                // value the same way.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("load"), value == null ? "" : value);
            }
        });
    }

    @CRNPluginMethod("remove")
    public void remove(Activity activity, String name, ReadableMap params, Callback callback) {
        SaveParams saveParams = ReactNativeJson.convertToPOJO(params, SaveParams.class);
        CTStorage.getInstance().remove(saveParams.domain, saveParams.key);
    }

    public static class SaveParams {
        public String key;
        public String value;
        /**
         * The initial value -1 is what reaches CTStorage.set whenever the conversion leaves
         * expires unset.
         */
        public long expires = -1;
        public String domain;
    }

}
