// Stand-in for the host app's offline-package helper. Packages are folders: the ones shipped with
// the app lie in the in-app folder (system property crn.packages), the installed ones in
// webappWorkDir (under the work folder, system property crn.workdir). A package's id is the text of
// its _pkgid file.
package ctrip.android.pkg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PackageUtil {
    public static final String PKG_ID_FILE = "_pkgid";

    public static File workDir = new File(System.getProperty("crn.workdir", System.getProperty("java.io.tmpdir") + "/crn-work"));
    /** Installed packages, one folder each. */
    public static File webappWorkDir = new File(workDir, "webapp");
    /** Packages shipped with the app, one folder each. */
    public static File inAppPackageDir = new File(System.getProperty("crn.packages", new File(workDir, "inapp").getPath()));

    /** Points the work folder (installed packages) and the shipped packages folder elsewhere. */
    public static void setDirs(File work, File inAppPackages) {
        workDir = work;
        webappWorkDir = new File(work, "webapp");
        inAppPackageDir = inAppPackages;
    }

    private static String readPkgId(File packageDir) {
        File idFile = new File(packageDir, PKG_ID_FILE);
        try {
            return idFile.exists() ? new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static String inUsePkgIdForProduct(String productName) {
        return productName == null ? "" : readPkgId(new File(webappWorkDir, productName));
    }

    public static String inAppPkgIdForProduct(String productName) {
        return productName == null ? "" : readPkgId(new File(inAppPackageDir, productName));
    }

    /** The package a page URL lives in: the first segment of its path. */
    public static String getProductNameFromURL(String url) {
        if (url == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                return segment;
            }
        }
        return null;
    }

    public static void showPackageInfoForURL(Activity activity, String url) {
        String product = getProductNameFromURL(url);
        new AlertDialog.Builder(activity)
                .setTitle("页面信息")
                .setMessage("product: " + product + "\ninUsePkgId: " + inUsePkgIdForProduct(product)
                        + "\ninAppPkgId: " + inAppPkgIdForProduct(product)
                        + "\ninUseCommonPkgId: " + inUsePkgIdForProduct("rn_common"))
                .setNegativeButton("Cancel", null)
                .create().show();
    }
}
