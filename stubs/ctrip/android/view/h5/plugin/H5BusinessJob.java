// Stand-in for the host's hybrid business job: a module's job for a business code, answered
// through the listener.
package ctrip.android.view.h5.plugin;

import android.app.Activity;

import org.json.JSONObject;

public abstract class H5BusinessJob {
    public enum eBusinessResultCode {
        RESULT_SUCCESS, RESULT_FAILED, RESULT_NOT_SUPPORTED
    }

    public interface BusinessResultListener {
        void businessResult(eBusinessResultCode resultCode, JSONObject jsonData, String message);
    }

    public abstract void doBusinessJob(Activity activity, String businessCode, JSONObject params, BusinessResultListener listener);
}
