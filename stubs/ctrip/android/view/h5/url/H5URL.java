// Stand-in for the host's hybrid URL helpers: the folder the hybrid (offline) packages live in.
package ctrip.android.view.h5.url;

import ctrip.android.pkg.util.PackageUtil;

public class H5URL {
    public static String getHybridModleFolderPath() {
        return PackageUtil.webappWorkDir + "/";
    }
}
