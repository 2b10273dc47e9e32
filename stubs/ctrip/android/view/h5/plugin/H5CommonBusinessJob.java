// Stand-in for the host's common business job: the common module has no jobs here, so every code
// answers that it is not supported.
package ctrip.android.view.h5.plugin;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CommonBusinessJob extends H5BusinessJob {
    @Override
    public void doBusinessJob(Activity activity, String businessCode, JSONObject params, BusinessResultListener listener) {
        JSONObject data = new JSONObject();
        try {
            data.put("businessCode", businessCode).put("supported", false);
        } catch (JSONException e) {
            // put fails only on a non-finite number
        }
        listener.businessResult(eBusinessResultCode.RESULT_NOT_SUPPORTED, data, "no common job " + businessCode);
    }
}
