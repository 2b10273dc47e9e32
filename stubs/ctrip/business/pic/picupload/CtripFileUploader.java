// Stand-in for the host app's file uploader: each file is POSTed to the upload address the
// setting crn.upload.url names (an HTTP server on this machine), with the channel as a query
// parameter; the server's answer text is the file's remote address. Runs off the main thread and
// answers on it.
package ctrip.business.pic.picupload;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CtripFileUploader {
    public static class ImageUploadOption {
        public String filePath;
        public int maxSize;

        public ImageUploadOption(String filePath, int maxSize) {
            this.filePath = filePath;
            this.maxSize = maxSize;
        }
    }

    public static class ExtraConfig {
        public String channel;

        public ExtraConfig(String channel) {
            this.channel = channel;
        }
    }

    public static class UploadResultInfo {
        public boolean uploadResult;
        public String remoteFilePath;
        public String localFilePath;
    }

    public interface UploadFileListCallBack {
        void process(UploadResultInfo info);

        void complete(ArrayList<UploadResultInfo> infos);
    }

    private static final OkHttpClient sClient = new OkHttpClient();

    public void uploadImageFileList(final List<ImageUploadOption> options, final ExtraConfig config, final UploadFileListCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtils.runOnBackgroundThread(() -> {
            final ArrayList<UploadResultInfo> infos = new ArrayList<>();
            for (ImageUploadOption option : options) {
                final UploadResultInfo info = upload(option, config);
                infos.add(info);
                main.post(() -> callBack.process(info));
            }
            main.post(() -> callBack.complete(infos));
        });
    }

    private static UploadResultInfo upload(ImageUploadOption option, ExtraConfig config) {
        UploadResultInfo info = new UploadResultInfo();
        info.localFilePath = option.filePath;
        File file = new File(option.filePath);
        String url = System.getProperty("crn.upload.url");
        if (url == null || !file.isFile() || (option.maxSize > 0 && file.length() > option.maxSize)) {
            return info;
        }
        try {
            Request request = new Request.Builder()
                    .url(url + (url.contains("?") ? "&" : "?") + "channel=" + (config == null || config.channel == null ? "" : config.channel) + "&name=" + file.getName())
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
            Response response = sClient.newCall(request).execute();
            info.uploadResult = response.isSuccessful();
            info.remoteFilePath = info.uploadResult ? response.body().string().trim() : null;
        } catch (Exception e) {
            info.uploadResult = false;
        }
        return info;
    }
}
