package ctrip.android.reactnative;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import ctrip.android.pkg.util.PackageUtil;

/**
 * The address of a CRN page. A package page is "/<product>/<bundle file>?CRNModuleName=<module>[&...]":
 * the product names the package folder, the file is the page's bundle inside it and CRNModuleName the
 * module the page starts. A page on a dev server is the same on "http(s)://host:port/...", its bundle
 * being the URL itself. The query also carries the display flags (value "YES" or "true"):
 * showWhiteNavBar, hideDefaultLoading, slideFromBottom, and CRNType=unbundle for a page of the
 * common instance.
 */
public class CRNURL implements Serializable {
    public static final String COMMON_PRODUCT_NAME = "rn_common";
    public static final String COMMON_BUNDLE_FILE = "common.js";
    private static final String MODULE_NAME_KEY = "CRNModuleName";

    public enum SourceType {
        Online, File
    }

    public String urlStr;
    public String initParams;

    public CRNURL(String url) {
        urlStr = url;
    }

    /** A page URL names a module and, for a package page, its product and bundle file. */
    public static boolean isCRNURL(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        CRNURL crnurl = new CRNURL(url);
        if (crnurl.getModuleName() == null || crnurl.getModuleName().isEmpty()) {
            return false;
        }
        return crnurl.getRnSourceType() == SourceType.Online || crnurl.getRequestFileName() != null;
    }

    public String getUrl() {
        return urlStr;
    }

    private Uri uri() {
        return Uri.parse(urlStr == null ? "" : urlStr);
    }

    public SourceType getRnSourceType() {
        return urlStr != null && urlStr.toLowerCase().startsWith("http") ? SourceType.Online : SourceType.File;
    }

    public String getModuleName() {
        return uri().getQueryParameter(MODULE_NAME_KEY);
    }

    public HashMap<String, String> getUrlQuery() {
        HashMap<String, String> query = new HashMap<>();
        Uri uri = uri();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                query.put(name, uri.getQueryParameter(name));
            }
        }
        return query;
    }

    private boolean flag(String name) {
        String value = getUrlQuery().get(name);
        return "YES".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public boolean needShowWhiteNavBar() {
        return flag("showWhiteNavBar");
    }

    public boolean needHideDefaultLoading() {
        return flag("hideDefaultLoading");
    }

    public boolean isSlidingFromBottom() {
        return flag("slideFromBottom");
    }

    public boolean isUnbundleURL() {
        return "unbundle".equalsIgnoreCase(getUrlQuery().get("CRNType"));
    }

    /** The package (product) of a package page. */
    public String getProductName() {
        return getRnSourceType() == SourceType.Online ? null : PackageUtil.getProductNameFromURL(urlStr);
    }

    /** The bundle file's path inside its package, or null when the URL names none. */
    public String getRequestFileName() {
        String path = uri().getPath();
        String product = getProductName();
        if (path == null || product == null) {
            return null;
        }
        String file = path.substring(path.indexOf(product) + product.length());
        while (file.startsWith("/")) {
            file = file.substring(1);
        }
        return file.isEmpty() ? null : file;
    }

    /** The installed bundle file of a package page. */
    public String getAbsoluteFilePath() {
        String file = getRequestFileName();
        return file == null ? null : new File(new File(PackageUtil.webappWorkDir, getProductName()), file).getAbsolutePath();
    }

    /** The common package's bundle, which common (unbundle) instances load. */
    public static String getCommonBundlePath() {
        return new File(new File(PackageUtil.webappWorkDir, COMMON_PRODUCT_NAME), COMMON_BUNDLE_FILE).getAbsolutePath();
    }

    /** "host:port" of a dev-server page. */
    public String getHostInfo() {
        Uri uri = uri();
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        return uri.getHost() + ":" + port;
    }

    /** The package a JS file (a path under the installed packages, or a page URL) belongs to. */
    public static String getProductName(String jsFile) {
        if (jsFile == null) {
            return null;
        }
        String workDir = PackageUtil.webappWorkDir.getAbsolutePath() + "/";
        int index = jsFile.indexOf(workDir);
        if (index >= 0) {
            String rest = jsFile.substring(index + workDir.length());
            int slash = rest.indexOf('/');
            return slash > 0 ? rest.substring(0, slash) : null;
        }
        return jsFile.startsWith("/") ? PackageUtil.getProductNameFromURL(jsFile) : null;
    }
}
