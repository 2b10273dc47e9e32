/*
 * Exposes app-level constants to JavaScript under the module name "Application". These are the
 * version strings, package name, system code, sandbox and webapp directory paths, client ID and
 * environment name. getConstants builds the map from configuration and application singletons each
 * time it is called. getEnv maps the configured environment to a short string.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.config.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CRNApplicationEnv extends ReactContextBaseJavaModule {

    public CRNApplicationEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override public String getName() {
        return "Application";
    }


    private static String getEnv() {
        // The default "prd" is kept for any environment value not listed below and when reading
        // the environment throws.
        String envType = "prd";
        try {
            switch (CtripConfig.getEnv()) {
                case FAT:
                    envType = "fat";
                    break;
                case UAT:
                    envType = "uat";
                    break;
                case PRO:
                    envType = "prd";
                    break;
                case LPT:
                    // LPT is reported as "battle", not as its own name.
                    envType = "battle";
                    break;
            }
        } catch (Exception e) {
            LogUtil.e("error when convertJsonToMap", e);
        }
        return envType;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constant = new HashMap<>();
        String version = H5UtilPlugin.getAppVersion(getReactApplicationContext());
        constant.put("version", version);
        constant.put("internalVersion", CtripConfig.VERSION);
        constant.put("appId", getReactApplicationContext().getPackageName());
        constant.put("systemCode", CtripConfig.SYSTEMCODE);
        constant.put("sandboxPath", CtripBaseApplication.getInstance().getFilesDir().getAbsolutePath());
        constant.put("webappPath", PackageUtil.webappWorkDir.getAbsolutePath());

        constant.put("clientID", ClientID.getClientID());
        constant.put("env", getEnv());
        return constant;
    }
}
