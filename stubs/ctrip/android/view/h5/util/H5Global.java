// Stand-in for the host app's hybrid globals shared between pages.
package ctrip.android.view.h5.util;

public class H5Global {
    /** The URL of the CRN page in front. */
    public static String globalVisiableCRNViewURL;
    /** The answer a page opened with a callback hands back when it closes. */
    public static String h5WebViewCallbackString;
}
