/*
 * Compresses a string from JS with GZIP and returns it Base64-encoded under the plugin name
 * "ZipPlugin".
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CRNZipPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "ZipPlugin";
    }

    /**
     * 将 content 进行 gzip 压缩后以 Base64 字符串返回
     */
    @CRNPluginMethod("gzip")
    public void gzip(Activity currentActivity, String name, ReadableMap params, Callback callback) {
        // A null params or null content returns without invoking the callback.
        if (params != null) {
            String content = params.getString("content");
            if (content != null) {
                try {
                    // The content length only sizes the buffer initially; the stream grows as
                    // needed.
                    ByteArrayOutputStream gzipByte = new ByteArrayOutputStream(content.length());
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(gzipByte);
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    gzipOutputStream.write(content.getBytes());
                    // Closing before toByteArray is required, because close finishes the stream
                    // and writes the GZIP trailer; reading earlier would give incomplete data.
                    gzipOutputStream.close();
                    byte[] gzippedData = gzipByte.toByteArray();
                    // Base64.DEFAULT wraps lines and ends with a newline, so JS receives
                    // multi-line text.
                    String base64Content = Base64.encodeToString(gzippedData, Base64.DEFAULT);
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name), base64Content);
                    gzipByte.close();
                } catch (IOException e) {
                    // An IOException is only printed, and the callback is not invoked.
                    e.printStackTrace();
                }
            }
        }
    }
}
