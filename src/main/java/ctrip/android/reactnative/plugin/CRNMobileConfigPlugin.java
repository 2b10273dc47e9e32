/*
 * Answers a JS "getMobileConfig" call with the mobile configuration content stored for a given
 * category. The callback is invoked only when params carry a string "category"; any other call
 * returns without answering.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.foundation.util.EncodeUtil;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;

public class CRNMobileConfigPlugin extends CRNPlugin {

    public CRNMobileConfigPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "MobileConfig";
    }

    @Override
    public void callFunction(String methodName, ReadableMap params, Callback callback) {
        if (isFunctionMatch("getMobileConfig", methodName)) {
            if (params.hasKey("category") && params.getType("category") == ReadableType.String) {
                CtripMobileConfigV2Manager.CtripMobileConfigV2Model model = CtripMobileConfigV2Manager.getMobileConfigModelByCategory(params.getString("category"));
                // Callback arguments are positional: first the success map built for
                // "getMobileConfig", then the model's raw config content.
                invokeCallback(callback, new Object[]{buildSuccessMap("getMobileConfig"), model.configContent});
            }
        }
    }
}
