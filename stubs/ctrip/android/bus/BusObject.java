// Stand-in for the host app's Bus module: one module's handler for the Bus keys of its name space.
package ctrip.android.bus;

import android.content.Context;

public abstract class BusObject {
    public interface AsyncCallResultListener {
        void asyncCallResult(String resultCode, Object... data);
    }

    private final String mHost;

    public BusObject(String host) {
        mHost = host;
    }

    public String getHost() {
        return mHost;
    }

    public void onBundleCreate() {
    }

    public abstract Object doDataJob(Context context, String key, Object... value);

    public abstract void doAsyncDataJob(Context context, String key, AsyncCallResultListener result, Object... params);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);
}
