// Stand-in for the host app's page manager: the function each named CRN page registered; popping
// back to a page logs the info handed to it.
package ctrip.business.page;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.foundation.util.LogUtil;

public class CtripPageManager {
    private static final CtripPageManager sInstance = new CtripPageManager();
    private final Map<String, String> mCRNPageCallbacks = new HashMap<>();

    public static CtripPageManager instance() {
        return sInstance;
    }

    /** Remembers the function of the CRN page registered under the name. */
    public void addCRNPageCallback(String pageName, String function) {
        mCRNPageCallbacks.put(pageName, function);
    }

    /** Hands the info to the page popped back to, through the function it registered. */
    public void popPageWithCallback(CtripBaseActivity target, String pageName, JSONObject info) {
        String function = mCRNPageCallbacks.get(pageName);
        LogUtil.d("CtripPageManager", "pop to " + pageName + " (" + target.getClass().getSimpleName() + ") "
                + (function == null ? "no callback" : function) + " " + info);
    }
}
