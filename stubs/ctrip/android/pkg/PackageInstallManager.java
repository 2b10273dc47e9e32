// Stand-in for the host app's offline-package installer: it copies a package shipped with the app
// (PackageUtil.inAppPackageDir/<name>) into the installed packages (PackageUtil.webappWorkDir/<name>)
// when it is not installed yet or its id differs.
package ctrip.android.pkg;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ctrip.android.pkg.util.PackageUtil;

public class PackageInstallManager {
    public static final String COMMON_PACKAGE = "rn_common";

    /** Installs the page's package and the common package. */
    public static void installPackagesForURL(Context context, String url) {
        String product = PackageUtil.getProductNameFromURL(url);
        if (product != null && !url.startsWith("http")) {
            installPackagesForPackageName(context, product);
        }
        installPackagesForPackageName(context, COMMON_PACKAGE);
    }

    public static boolean installPackagesForPackageName(Context context, String packageName) {
        File source = new File(PackageUtil.inAppPackageDir, packageName);
        File target = new File(PackageUtil.webappWorkDir, packageName);
        if (!source.isDirectory()) {
            return target.isDirectory();
        }
        if (target.isDirectory() && PackageUtil.inUsePkgIdForProduct(packageName).equals(PackageUtil.inAppPkgIdForProduct(packageName))) {
            return true;
        }
        try {
            copy(source, target);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
        } else {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
