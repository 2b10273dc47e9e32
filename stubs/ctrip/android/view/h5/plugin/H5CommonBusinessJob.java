// Stand-in for the host's common business job: the common module has no jobs here, so every code
// answers that it is not supported.
package ctrip.android.view.h5.plugin;

import android.app.Activity;

import org.json.JSONObject;

public class H5CommonBusinessJob extends H5BusinessJob {
    @Override
    public void doBusinessJob(Activity activity, String businessCode, JSONObject params, BusinessResultListener listener) {
        listener.businessResult(eBusinessResultCode.RESULT_NOT_SUPPORTED, null, "no common job " + businessCode);
    }
}
