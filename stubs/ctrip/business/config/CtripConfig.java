// Stand-in for the host app's build configuration: its versions and system code, and the
// environment (from the Env setting: fat, uat, prd, battle; anything else is no known environment).
package ctrip.business.config;

import ctrip.android.basebusiness.env.Env;

public class CtripConfig {
    public enum EnvType {
        FAT, UAT, PRO, LPT
    }

    public static final String VERSION = "1.0";
    public static final String SYSTEMCODE = "32";

    public static EnvType getEnv() {
        switch (Env.getEnv().toLowerCase()) {
            case "fat":
                return EnvType.FAT;
            case "uat":
                return EnvType.UAT;
            case "prd":
                return EnvType.PRO;
            case "battle":
                return EnvType.LPT;
            default:
                return null;
        }
    }
}
