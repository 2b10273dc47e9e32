/*
 * Lets JS download icon font files into the app's private "fontDownload" directory and reports,
 * through one callback, whether every file was saved. callFunction routes "registryIconFont" to
 * registryIconFont, which checks the fontList parameter and starts one asynchronous GET per URL.
 * Each HTTP callback either records a failure or writes the body with saveHTTPResponse, then bumps
 * a shared counter. The callback that brings the counter to the list size invokes the JS callback.
 * The constructors print ClassLoadVerifyPatch only when EncodeUtil.classVerify is set.
 */
package ctrip.android.reactnative.plugin;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.foundation.util.EncodeUtil;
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

public class CRNDevPlugin extends CRNPlugin {

    public CRNDevPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Develop";
    }

    @Override
    public void callFunction(String methodName, ReadableMap params, final Callback callback) {
        if (isFunctionMatch(methodName, "registryIconFont")) {
            registryIconFont(params,callback);
        }
    }

    /**
     * Answers false when params, the converted map or fontList is missing. An empty list answers
     * true at once, because with no downloads the counter would never be incremented and the
     * callback would never fire. Otherwise the JS callback is invoked only when the finished count
     * reaches the list size.
     */
    private void registryIconFont(ReadableMap params,final Callback callback){

        if (params == null){
            callback.invoke(false);
            return;
        }
        // The cast requires the bridge to hand over a ReadableNativeMap; fontList is then read
        // back as a List of URL strings.
        HashMap paramsMap = ((ReadableNativeMap)params).toHashMap();
        if (paramsMap == null){
            callback.invoke(false);
            return;
        }
        List<String> fontList = (List<String>)paramsMap.get("fontList");

        if (fontList == null){
            callback.invoke(false);
            return;
        }
        if (fontList.isEmpty()){
            callback.invoke(true);
            return;
        }

        File fontDir=CtripBaseApplication.getInstance().getDir("fontDownload",Context.MODE_PRIVATE);
        final String fontPath = fontDir.getPath();

        // fontCount is fixed before any request starts, so each completion check compares against
        // the full list size.
        final int fontCount = fontList.size();
        // Downloads finish in any order: JS is answered once all have finished, false if any failed.
        final AtomicInteger finishedCount = new AtomicInteger();
        final AtomicBoolean allSaved = new AtomicBoolean(true);
        for (int i = 0;i< fontList.size();i++){
            final String fontURL = fontList.get(i);
            CtripHTTPClient.getNewClient().asyncGet(fontList.get(i), null, new CtripHTTPCallback() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    if (e != null){
                        LogUtil.d("fontDownload", e.getMessage());
                        LogUtil.d("fontDownload", "fontURL: "+fontURL);
                    }
                    // A failed download still counts as finished, so JS is not left waiting; the
                    // final answer just becomes false.
                    allSaved.set(false);
                    if (finishedCount.incrementAndGet() == fontCount){
                        callback.invoke(allSaved.get());
                    }
                }

                @Override
                public void onResponse(Response response) {
                    // For a URL ending in "/fonts/icon.ttf?v=2", the start is the last '/' and the
                    // end stops just past ".ttf", giving "/icon.ttf". Its leading '/' joins the
                    // name onto the directory path. For "/icon.woff", lastIndexOf(".ttf") is -1,
                    // so the end becomes 3 and the full last segment is used.
                    int fontNameStart = fontURL.lastIndexOf('/');
                    int fontNameEnd = fontURL.lastIndexOf(".ttf") + 4;
                    // Without ".ttf" after the last '/', the whole last segment is the name.
                    if (fontNameEnd <= fontNameStart) {
                        fontNameEnd = fontURL.length();
                    }
                    String fileName = fontURL.substring(fontNameStart,fontNameEnd);
                    // Two URLs with the same last segment map to the same file, and the later
                    // write replaces the earlier one.
                    String path = fontPath+fileName;
                    if (!saveHTTPResponse(response, path)) {
                        allSaved.set(false);
                    }
                    if (finishedCount.incrementAndGet() == fontCount) {
                        callback.invoke(allSaved.get());
                    }
                }
            });
        }

    }

    /**
     * Writes the response body to filePath. Returns true only when the response and path are
     * present, the body reports a positive content length and no exception occurs. Once the
     * response is non-null, its body is closed in finally on every path.
     */
    private boolean saveHTTPResponse(Response response, String filePath) {
        boolean isSaved = false;
        if (response != null && !StringUtil.emptyOrNull(filePath))
        {
            isSaved = true;
            File file = new File(filePath);
            BufferedOutputStream bos = null;

            try {
                //Read From HTTP Response
                int totalSize = (int) response.body().contentLength();
                if (totalSize > 0) {
                    InputStream is = response.body().byteStream();

                    // createNewFile does nothing when the file exists; FileOutputStream then
                    // truncates it, so an earlier download is overwritten.
                    file.createNewFile();

                    //Save To File
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    int readLen = 0;
                    int leftSize = totalSize;
                    byte[] bytes = new byte[totalSize];
                    // Each read fills the array from offset totalSize - leftSize. With totalSize
                    // 1000 and a first read of 600, leftSize drops to 400 and the next read fills
                    // bytes 600 to 999.
                    while ((readLen = bis.read(bytes, totalSize - leftSize, leftSize)) != -1 && leftSize > 0) {
                        leftSize -= readLen;
                    }
                    // The whole buffer goes out in one write after all reading is done.
                    bos.write(bytes);
                    bos.flush();
                } else {
                    // Without a known length nothing is written, so the font is not saved.
                    isSaved = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSaved = false;
            } finally {
                // Closed on every path; closing the body also closes its stream under bis.
                try {
                    response.body().close();
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSaved;
    }
}
