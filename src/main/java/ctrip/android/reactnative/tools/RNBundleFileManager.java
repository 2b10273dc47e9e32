/*
 * Turns a CRNURL into a JSBundle, meaning script text plus a path, according to its source type.
 * Online bundles are downloaded through CRNBundleManager and answered later. File, Sdcard and
 * Assets sources are read synchronously and answered before getJSBundleScript returns. File
 * sources are module files located through H5URL, optionally prefixed with a shared base.js, which
 * is cached in a static field after its first non-empty read. Each outcome that reaches the
 * callback is either onLoadedSuccess with a bundle or onLoadedFailed.
 */
package ctrip.android.reactnative.tools;

import android.content.Context;

import ctrip.android.reactnative.manager.CRNBundleManager;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * rn bundle file manager
 *
 */
public class RNBundleFileManager {
    /**
     * Scheme prefix stripped from asset paths before they are opened through AssetManager.
     */
    private static final String PREFIX = "assets://";
    private static final String BASE_FILE_MODULE = "rn_common_android";
    private static final String BASE_FILE_NAME = "base.js";
    /**
     * Process-wide cache of the base.js text; it stays empty until a read returns non-empty text.
     */
    private static String baseFileStr;

    /**
     * Returns without calling back when the URL, its string or the callback is null or empty, so a
     * caller waiting on the callback hears nothing in that case.
     */
    public static void getJSBundleScript(CRNURL crnurl, OnBundleFileLoadedCallback callback) {
        if (crnurl == null || StringUtil.isEmpty(crnurl.getUrl()) || callback == null) {
            return;
        }
        CRNURL.SourceType type = crnurl.getRnSourceType();

        if (type == CRNURL.SourceType.Online) {
            //从服务器加载
            final JSBundle jsBundle = new JSBundle();
            // For online bundles, the module path is the URL itself.
            jsBundle.moduleFilePath = crnurl.getUrl();

            CRNBundleManager.getUrlBundle(crnurl.getUrl(), new CRNBundleManager.BundleDownloadCompletedCallBack() {
                @Override
                public void successed(File file) {
                    // Reads back the file CRNBundleManager has just written; null means the read
                    // failed.
                    jsBundle.bundleFileStr =RNBundleFileManager.readAllFromFileToString(file.getAbsolutePath());
                    if (jsBundle.bundleFileStr == null) {
                        callback.onLoadedFailed(new Exception("js bundle is null"));
                    } else {
                        callback.onLoadedSuccess(jsBundle);
                    }
                }

                @Override
                public void failed(Exception exception) {
                    callback.onLoadedFailed(exception);
                }
            });
            // Returns early so the synchronous branch below does not call back a second time.
            return;
        }

        JSBundle bundle = null;
        // file 首先读取 bridge 提供的 base file
        if (type == CRNURL.SourceType.File) {
            // When no merge is needed, the empty prefix leaves the module text unchanged.
            String  baseFileStr = crnurl.needMergeBaseJS()?loadInnerBaseFileIfNeed():"";
            bundle = loadInnerJSBundle(crnurl, baseFileStr);
        } else if (type == CRNURL.SourceType.Sdcard) {
            //文件系统的文件，直接加载
            bundle = new JSBundle();
            // Reads the absolute path directly, with no base prefix, and uses whatever FileUtil
            // returns as the script.
            bundle.bundleFileStr =FileUtil.readFile(crnurl.getAbsoluteFilePath());
            bundle.moduleFilePath = crnurl.getAbsoluteFilePath();
        } else if (type == CRNURL.SourceType.Assets) {
            //assets 文件
            bundle = loadAssetFile(crnurl);
        }
        // A source type that matches no branch leaves bundle null and is reported as a failure, as
        // is an unreadable File source or an empty asset.
        if (bundle == null) {
            callback.onLoadedFailed(new Exception("js bundle is null"));
        } else {
            callback.onLoadedSuccess(bundle);
        }
    }

    private static JSBundle loadAssetFile(CRNURL crnurl) {
        // readStringFromAsset returns "" on error, so an empty asset and an unreadable asset both
        // end as null here.
        String fileStr =  readStringFromAsset(CtripBaseApplication.getInstance(), crnurl.getAbsoluteFilePath());
        if (StringUtil.isEmpty(fileStr)) {
            return null;
        }
        JSBundle jsBundle = new JSBundle();
        jsBundle.bundleFileStr = fileStr;
        jsBundle.moduleFilePath = crnurl.getAbsoluteFilePath();
        return jsBundle;
    }

    private static String loadInnerBaseFileIfNeed(){
        // Only a non-empty string counts as cached, so an empty base.js is read again on every
        // call.
        if(!StringUtil.isEmpty(baseFileStr)){
            return baseFileStr;
        }
        // The path is the base module's directory followed directly by "base.js"; if the module
        // has no URL, the prefix is "" and the bare name is tried.
        String baseJS = readAllFromFileToString(getFileNameByModule(BASE_FILE_MODULE) + BASE_FILE_NAME);
        // A failed read is stored as "", which the check above never treats as a cached value.
        baseJS = baseJS == null ? "":baseJS;
        baseFileStr = baseJS;
        return baseFileStr;
    }

    private static JSBundle loadInnerJSBundle(CRNURL crnurl, String baseJS) {
        // The module name comes from the URL, and its directory is joined directly with the
        // requested file name.
        String moduleName = H5URL.getHybridModuleNameByURL(crnurl.getUrl());
        String filePath = getFileNameByModule(moduleName) + crnurl.getRequestFileName();
        String fileStr = readAllFromFileToString(filePath);
        if (fileStr == null) {
            return null;
        }
        JSBundle jsBundle = new JSBundle();
        // The base script is placed directly before the module script, with no separator between
        // them.
        jsBundle.bundleFileStr = baseJS + fileStr;
        jsBundle.moduleFilePath = filePath;
        return jsBundle;
    }

    private static String getFileNameByModule(String moduleName) {
        String file = H5URL.getHybridModuleURL(moduleName);
        if (StringUtil.isEmpty(file)) {
            return "";
        } else {
            if (file.startsWith("file://")) {
                file = file.substring("file://".length());
            }
            return file;
        }
    }

    /**
     * read file from sdcard
     *
     * @param path
     * @return
     */
    public static String readAllFromFileToString(String path) {
        // Uses the platform default charset, and try-with-resources closes the reader even when an
        // error occurs.
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(path))) {
            // Copies in chunks of 1024 chars until read returns -1.
            char[] input = new char[1024];
            StringBuilder sb = new StringBuilder();
            int numRead;
            while ((numRead = isr.read(input)) != -1) {
                sb.append(input, 0, numRead);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.d("error when read string from" + path, e);
            // Returns null on failure, whereas readStringFromAsset returns "".
            return null;
        }
    }

    /**
     * 读取 asset 中的文件
     *
     * @param path
     * @return
     */
    public static String readStringFromAsset(Context context, String path) {
        try {
            if (path.startsWith(PREFIX)) {
                path = path.substring(PREFIX.length());
            }
            try (InputStreamReader isr = new InputStreamReader(context.getAssets().open(path))) {
                char[] input = new char[1024];
                StringBuilder sb = new StringBuilder();
                int numRead;
                while ((numRead = isr.read(input)) != -1) {
                    sb.append(input, 0, numRead);
                }
                return sb.toString();
            }
        } catch (IOException e) {
            LogUtil.d("error when read string from" + path, e);
            // Returns "" on failure, not null.
            return "";
        }

    }

    public static class JSBundle {
        public String bundleFileStr;  //bundle 文件内容
        public String moduleFilePath; //bundle 文件路径
    }

    /**
     * For local sources it is called synchronously inside getJSBundleScript; for online sources it
     * is called from the callback that CRNBundleManager posts through UiHandler.
     */
    public interface OnBundleFileLoadedCallback {
        void onLoadedSuccess(JSBundle bundle);

        void onLoadedFailed(Exception e);
    }
}
