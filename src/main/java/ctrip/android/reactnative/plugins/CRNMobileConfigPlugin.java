/*
 * Returns a mobile configuration entry to JavaScript under plugin "MobileConfig". The entry is
 * looked up by category through CtripMobileConfigV2Manager and sent back as the model's
 * configContent.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.mobileconfig.CtripMobileConfigV2Manager;

public class CRNMobileConfigPlugin implements CRNPlugin {
    @CRNPluginMethod("getMobileConfig")
    public void getMobileConfig(Activity activity, String name, ReadableMap data, Callback callback) {
        // Without a string "category" the callback is never invoked.
        if (data.hasKey("category") && data.getType("category") == ReadableType.String) {
            CtripMobileConfigV2Manager.CtripMobileConfigV2Model model = CtripMobileConfigV2Manager.getMobileConfigModelByCategory(data.getString("category"));
            CRNPluginManager.gotoCallback(callback,
                    CRNPluginManager.buildSuccessMap("getMobileConfig"), model.configContent);
        }
    }
    @Override
    public String getPluginName() {
        return "MobileConfig";
    }
}
