/*
 * Exposes the CTStorage key-value store to React Native. save and remove write through at once and
 * never answer the callback, while load reads asynchronously and answers with the stored string.
 * All three convert the incoming map into the same SaveParams.
 */
package ctrip.android.reactnative.coreplugins;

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
    public void save(Activity activity, String function, ReadableMap param, Callback callback) {
        SaveParams saveParams = ReactNativeJson.convertToPOJO(param, SaveParams.class);
        CTStorage.getInstance().set(saveParams.domain, saveParams.key, saveParams.value, saveParams.expires);
    }

    @CRNPluginMethod("load")
    public void load(Activity activity, final String function, ReadableMap param, final Callback callback) {
        SaveParams saveParams = ReactNativeJson.convertToPOJO(param, SaveParams.class);
        // getAsync takes the key before the domain, the reverse of set and remove, and its third
        // argument is passed as null.
        CTStorage.getInstance().getAsync(saveParams.key, saveParams.domain, null, new CTStorage.ResultCallback() {
            @Override
            public void onResult(String result) {
                // A missing value is reported as success with an empty string, so an absent key
                // and a stored empty value look the same to the caller.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("load"), result != null ? result : "");
            }
        });
    }

    @CRNPluginMethod("remove")
    public void remove(Activity activity, String function, ReadableMap param, Callback callback) {
        SaveParams saveParams = ReactNativeJson.convertToPOJO(param, SaveParams.class);
        CTStorage.getInstance().remove(saveParams.domain, saveParams.key);
    }

    public static class SaveParams {
        public String domain;
        public String key;
        public String value;
        /**
         * Defaults to -1, which is what set receives if the conversion leaves the field unset.
         */
        public long expires = -1L;
    }
}
