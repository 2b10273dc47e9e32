/*
 * Compresses the "content" string from params with GZIP and returns the bytes Base64-encoded
 * through the RN callback. Null params or null content produce no callback at all.
 */
package ctrip.android.reactnative.coreplugins;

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

    @CRNPluginMethod("gzip")
    public void gzip(Activity activity, String functionName, ReadableMap params, Callback callback) {
        if (params != null) {
            String content = params.getString("content");
            if (content != null) {
                try {
                    // The content length is only an initial buffer size; the stream grows as
                    // compressed bytes are written.
                    ByteArrayOutputStream os = new ByteArrayOutputStream(content.length());
                    GZIPOutputStream gos = new GZIPOutputStream(os);
                    // getBytes() uses the platform default charset.
                    gos.write(content.getBytes());
                    // Closing the GZIP stream writes the trailer, so it must happen before
                    // toByteArray or the output would be truncated.
                    gos.close();
                    byte[] compressed = os.toByteArray();
                    CRNPluginManager.gotoCallback(
                            callback,
                            CRNPluginManager.buildSuccessMap(functionName),
                            Base64.encodeToString(compressed, Base64.DEFAULT));
                    os.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
