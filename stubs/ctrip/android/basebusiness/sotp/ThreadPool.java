// Stand-in for the host app's SOTP thread pool: runs sender tasks in the background and cancels
// them by token.
package ctrip.android.basebusiness.sotp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<String, SenderTask> mTasks = new ConcurrentHashMap<>();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void executeSenderTask(final String token, final SenderTask task, boolean unused) {
        mTasks.put(token, task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    mTasks.remove(token);
                }
            }
        });
    }

    public void cancelSenderTask(String token) {
        SenderTask task = token == null ? null : mTasks.remove(token);
        if (task != null) {
            task.cancel();
        }
    }
}
