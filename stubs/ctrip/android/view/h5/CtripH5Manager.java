// Stand-in for the host app's URL router: CRN page URLs open through the Bus, the host's own
// scheme goes to whatever activity takes it; there is no in-app web container here.
package ctrip.android.view.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ctrip.android.bus.Bus;

public class CtripH5Manager {
    /** Whether the URL was opened; false leaves it to the caller (web URLs). */
    public static boolean openUrl(Context context, String url, String title) {
        if (url == null || context == null) {
            return false;
        }
        if (url.contains("CRNModuleName=")) {
            Bus.callData(context, "reactnative/START_CRN_CONTAINER", url);
            return true;
        }
        if (url.startsWith("ctrip://")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }
}
