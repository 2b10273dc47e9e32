/*
 * Downloads icon font files from a JS-supplied list of URLs into an app-private directory. It
 * reports a bare boolean, plus a toast with the totals. Each file is fetched on the calling
 * thread, replacing any existing file of the same name. getFontDownloadPath supplies the shared
 * base directory.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * 开发相关，一般是拿来调试使用
 */
public class CRNDevPlugin implements CRNPlugin {


    @Override
    public String getPluginName() {
        return "Develop";
    }

    /**
     * 注册IconFont
     */
    @CRNPluginMethod("registryIconFont")
    public void registryIconFont(Activity activity, final String function, ReadableMap param, final Callback callback) {

        // 在生产环境静默失败
        if (ctrip.android.basebusiness.env.Package.isMCDPackage() && Env.isProductEnv()) {
            // All answers from this method are a bare boolean, not a success or failed map. MCD
            // packages in the production environment always get false.
            callback.invoke(false);
            return;
        }

        if (param == null) {
            callback.invoke(false);
            return;
        }

        HashMap fields = ((ReadableNativeMap) param).toHashMap();
        if (fields == null) {
            callback.invoke(false);
            return;
        }

        // This is an unchecked cast, so the list's elements are assumed to be strings.
        List<String> fontList = (List<String>) fields.get("fontList");
        if (fontList == null) {
            callback.invoke(false);
            return;
        }
        // fallback：数据为空，直接成功处理
        if (fontList.isEmpty()) {
            callback.invoke(true);
            return;
        }

        // getFontDownloadPath ends with "/", so "fonts/" appends as a subdirectory.
        String fontPath = getFontDownloadPath() + "fonts/";
        File fontDir = new File(fontPath);
        if (!fontDir.exists()) {
            // mkdir creates only this last level. The parent comes from getDir, which creates it
            // if it is missing.
            fontDir.mkdir();
        }
        int successCount = 0;
        // Downloads run one by one on the calling thread. Each failure is logged and skipped; the
        // callback reports true only when every font in the list was saved. The toast shows the
        // counts.
        for (int i = 0; i < fontList.size(); i++) {
            String singleFontUrl = fontList.get(i);
            // Empty URLs are skipped but still counted in fontList.size(). With three entries, one
            // of them empty, and two saved, the toast shows 3 and 2 and the callback gets false.
            if (TextUtils.isEmpty(singleFontUrl)) {
                continue;
            } else {
                try {
                    // 如果已经下载了，还是覆盖
                    String singleFontPath = fontPath + singleFontUrl.substring(singleFontUrl.lastIndexOf('/') + 1);
                    URL url = new URL(singleFontUrl);
                    // connect() fails here for unreachable hosts, within the 20-second timeout.
                    // The bytes themselves are read through url.openStream below.
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(20 * 1000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.connect();

                    File existFile = new File(singleFontPath);
                    if (existFile.exists()) {
                        existFile.delete();
                    }

                    // 下载网络文件. Both streams are closed on every path, failures included.
                    try (InputStream inputStream = new BufferedInputStream(url.openStream());
                         OutputStream outputStream = new FileOutputStream(singleFontPath)) {
                        byte[] buffer = new byte[1024];
                        int length;

                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }

                        outputStream.flush();
                    }
                    successCount++;
                    LogUtil.d("ReactNative", "下载Fonts文件成功：" + singleFontUrl);
                } catch (Exception e) {
                    LogUtil.d("ReactNative", "下载Fonts文件失败：" + singleFontUrl);
                    e.printStackTrace();
                }
            }
        }
        Toast.makeText(activity, "Font文件总数：" + fontList.size() + " 成功数：" + successCount, Toast.LENGTH_SHORT).show();
        // True only when every entry, empty ones included, was downloaded.
        callback.invoke(successCount == fontList.size());
    }

    public static String getFontDownloadPath() {
        // getDir returns a private app directory and creates it on first use.
        return FoundationContextHolder.context.getDir("fontDownload", Context.MODE_PRIVATE).getPath() + "/";
    }
}
