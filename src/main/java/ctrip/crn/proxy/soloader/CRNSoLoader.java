package ctrip.crn.proxy.soloader;

/**
 * Where React Native's native libraries are loaded from: the app's library folder on ARM devices,
 * or a downloaded package folder on x86 devices.
 */
public class CRNSoLoader {
    private static String sArmSoLibPath;
    private static String sX86SoLibPath;
    private static boolean sX86Cpu;

    public static void setArmSolibPath(String path) {
        sArmSoLibPath = path;
    }

    public static void setX86SoLibPath(String path) {
        sX86SoLibPath = path;
    }

    public static void setX86Cpu(boolean isX86Cpu) {
        sX86Cpu = isX86Cpu;
    }

    /** The folder the libraries load from now. */
    public static String getSoLibPath() {
        return sX86Cpu ? sX86SoLibPath : sArmSoLibPath;
    }
}
