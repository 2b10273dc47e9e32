// Stand-in for the host app's build information: whether this is the MCD (main channel) package and
// its build id, both settings (system properties crn.mcd and crn.buildId, or the setters).
package ctrip.android.basebusiness.env;

public class Package {
    private static Boolean sMCDPackage;
    private static String sBuildID;

    public static boolean isMCDPackage() {
        return sMCDPackage != null ? sMCDPackage : Boolean.parseBoolean(System.getProperty("crn.mcd", "false"));
    }

    public static void setMCDPackage(boolean isMCD) {
        sMCDPackage = isMCD;
    }

    public static String getPackageBuildID() {
        return sBuildID != null ? sBuildID : System.getProperty("crn.buildId", "0");
    }

    public static void setPackageBuildID(String buildID) {
        sBuildID = buildID;
    }
}
