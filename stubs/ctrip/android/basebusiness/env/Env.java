// Stand-in for the host app's environment setting (fat, uat, prd, ...). The environment is a
// setting: the system property crn.env, or setEnv; production is "prd".
package ctrip.android.basebusiness.env;

public class Env {
    private static String sEnv;

    public static String getEnv() {
        return sEnv != null ? sEnv : System.getProperty("crn.env", "fat");
    }

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static boolean isProductEnv() {
        return "prd".equalsIgnoreCase(getEnv());
    }

    public static boolean isFAT() {
        return "fat".equalsIgnoreCase(getEnv());
    }

    public static boolean isUAT() {
        return "uat".equalsIgnoreCase(getEnv());
    }

    public static boolean isBaolei() {
        return "battle".equalsIgnoreCase(getEnv());
    }
}
