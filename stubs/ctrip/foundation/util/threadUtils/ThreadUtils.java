// Stand-in for the host app's thread helpers: a background thread (jobs run one after another, in
// the order given) and the main thread.
package ctrip.foundation.util.threadUtils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService sBackground = Executors.newSingleThreadExecutor();

    public static void runOnBackgroundThread(Runnable runnable) {
        sBackground.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs the job later on the main thread. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
