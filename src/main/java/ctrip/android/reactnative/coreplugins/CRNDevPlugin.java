/*
 * Registers custom icon fonts for development by downloading each listed URL into a fonts folder
 * under the CRN font download path. registryIconFont checks the request, starts one asynchronous
 * OkHttp call per URL and counts completions on the UI thread. saveHTTPResponse writes each
 * response body to disk on the download thread. JS gets a single boolean: false for a missing list
 * or for any failed download or save, and true otherwise, including for an empty list.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.crn.manager.CRNHelp;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plugin for crn developing.
 */

public class CRNDevPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Develop";
    }


    /**
     * 注册自定义字体。
     *
     * @param currentActivity
     * @param function
     * @param requestData {
     *                   fontList: 自定义字体'url'数组}
     * @param callback
     */
    @SuppressWarnings("unchecked")
    @CRNPluginMethod("registryIconFont")
    public void registryIconFont(Activity currentActivity, final String function, ReadableMap requestData, final Callback callback) {
        // Each invalid-input branch answers false and ends, so no downloads start.
        if (requestData == null) {
            callback.invoke(false);
            return;
        }
        HashMap<String, Object> inputMap = ((ReadableNativeMap) requestData).toHashMap();
        if (inputMap == null) {
            callback.invoke(false);
            return;
        }
        // The cast relies on fontList holding URL strings; toHashMap turns a JS array into a List.
        List<String> fontList = (List<String>) inputMap.get("fontList");
        if (fontList == null) {
            callback.invoke(false);
        } else if (fontList.isEmpty()) {
            callback.invoke(true);
        } else {
            // The folder is created once before any download, and mkdir creates only the last
            // level.
            final String fontPath = CRNHelp.getFontDownloadPath() + "fonts/";
            File path = new File(fontPath);
            if (!path.exists()) {
                path.mkdir();
            }

            final int fontCount = fontList.size();
            // Downloads finish in any order: JS is answered once all have finished, false if any
            // failed.
            final AtomicInteger finishedCount = new AtomicInteger();
            final AtomicBoolean allSaved = new AtomicBoolean(true);

            // One client serves all the calls; each enqueue returns at once, so this loop finishes
            // before any download ends.
            final OkHttpClient client = new OkHttpClient();
            for (int i = 0; i < fontList.size(); i++) {
                final String fontURL = fontList.get(i);

                Request request = new Request.Builder().url(fontURL).get().build();
                Call call = client.newCall(request);
                call.enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException e) {
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure still counts as finished, so the total can reach
                                // fontCount and JS is answered.
                                if (e != null) {
                                    LogUtil.d("fontDownload", e.getMessage());
                                    LogUtil.d("fontDownload", "fontURL: " + fontURL);
                                }

                                allSaved.set(false);
                                if (finishedCount.incrementAndGet() == fontCount) {
                                    callback.invoke(allSaved.get());
                                }
                            }
                        });
                    }

                    /**
                     * 这里面是在其它线程中执行的。The font is saved here; only the answer runs on the UI
                     * thread.
                     * @param response
                     */
                    @Override
                    public void onResponse(final Response response) {
                        // The file is named after the URL's last path part, so a URL ending in
                        // /icons/iconfont.ttf is saved as fonts/iconfont.ttf.
                        String fileName = fontURL.substring(fontURL.lastIndexOf('/') + 1);
                        final boolean ret = saveHTTPResponse(response, fontPath + fileName);
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ret) {
                                    allSaved.set(false);
                                }
                                if (finishedCount.incrementAndGet() == fontCount) {
                                    callback.invoke(allSaved.get());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Copies a response body into filePath and reports whether it did. It returns false for a null
     * response, an empty path, a content length of zero or unknown (negative), or any exception.
     */
    private boolean saveHTTPResponse(Response response, final String filePath) {
        if (response == null || StringUtil.emptyOrNull(filePath)) {
            return false;
        }

        File file = new File(filePath);
        boolean ret = true;
        BufferedOutputStream outBuff = null;

        try {
            long length = response.body().contentLength();
            if (length > 0) {
                InputStream is = response.body().byteStream();
                file.createNewFile();

                BufferedInputStream inBuff = new BufferedInputStream(is);
                outBuff = new BufferedOutputStream(new FileOutputStream(file));

                // The buffer is at most 8192 bytes and never larger than the body. A 3000-byte
                // body uses a 3000-byte buffer, while a 20000-byte body is read as 8192, 8192,
                // then 3616 bytes.
                byte[] buf = new byte[(int) Math.min(length, 8192L)];

                long nRead = 0;
                while (nRead < length) {
                    // Each read is capped at the bytes still expected, so no more than the
                    // reported length is written; a result of -1 ends the copy.
                    int read = inBuff.read(buf, 0, (int) Math.min(buf.length, length - nRead));
                    if (-1 == read) {
                        break;
                    }

                    outBuff.write(buf, 0, read);
                    nRead += read;
                }

                // Flushing before the finally block closes the streams makes sure the buffered
                // bytes reach the file.
                outBuff.flush();
            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            // Closed on every path; closing the body also closes its stream under inBuff.
            try {
                response.body().close();
                if (outBuff != null) {
                    outBuff.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
