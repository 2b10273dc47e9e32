/*
 * Downloads a JS bundle over HTTP, writes the response body to one fixed file in the app cache
 * directory, and reports either the file or the error through BundleDownloadCompletedCallBack.
 * Each outcome is posted through UiHandler. Every download overwrites the same path, so concurrent
 * downloads share one file.
 */
package ctrip.android.reactnative.manager;

import com.ctrip.android.asyncimageloader.utils.StorageUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.activity.task.UiHandler;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * crn bundler manager
 */
public class CRNBundleManager {

    /**
     * Resolved once, when the class loads, from the application instance, so the application must
     * exist before this class is first used.
     */
    public static String CACHE_DIR = StorageUtils.getCacheDirectory(CtripBaseApplication.getInstance()).getPath();

    /**
     * 从服务器获取 bundle 文件
     *
     * @param url
     * @param callBack
     */
    public static void getUrlBundle(String url, final BundleDownloadCompletedCallBack callBack) {
        // Null is passed as the second argument, and 60000 as the timeout value.
        CtripHTTPClient.getNewClient().asyncGetWithTimeout(url, null, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // Success and failure are both posted through UiHandler, so the caller sees every
                // outcome the same way.
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.failed(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                try {
                    // A non-successful status closes the body and becomes an IOException, so it
                    // reaches the same catch path as read and write errors; a 404, for example,
                    // gives "HTTP 404".
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // The file always has the same name, and the previous download is deleted
                    // first so the file holds only this body.
                    final File file = new File(CACHE_DIR + "/index.android.bundle");
                    if (file.exists()) {
                        file.delete();
                    }
                    // The whole body is read into one string in memory before it is written.
                    FileUtil.writeToFile(response.body().string(), file.getAbsolutePath());
                    UiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.successed(file);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception ends here, including the HTTP status one thrown above, and is
                    // delivered through failed.
                    UiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.failed(e);
                            }
                        }
                    });
                    e.printStackTrace();
                } finally {
                    // Runs after both success and failure.
                    LogUtil.e("Done here");
                }
            }
        }, 60000);
    }

    /**
     * For each download, exactly one of these methods is called, and only when the callback passed
     * in was non-null.
     */
    public interface BundleDownloadCompletedCallBack {
        void successed(File file);

        void failed(Exception exception);
    }
}
