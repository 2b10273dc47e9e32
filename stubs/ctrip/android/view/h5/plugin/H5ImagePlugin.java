// Stand-in for the host's hybrid image plugin: the parameters and results its image jobs share.
package ctrip.android.view.h5.plugin;

import java.util.ArrayList;
import java.util.List;

import ctrip.business.pic.picupload.CtripFileUploader;

public class H5ImagePlugin {
    public static class UploadImageParams {
        public int maxSelectableCount;
        public int maxImageFileSize;
        public Options options;
    }

    public static class Options {
        public String buChanel;
    }

    /** uploadImages: the local files, their size limit in bytes (0: none) and the channel. */
    public static class Params {
        public List<String> filePaths;
        public int maxFileSize;
        public String channel;

        public ArrayList<CtripFileUploader.ImageUploadOption> parseOptions() {
            ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
            if (filePaths != null) {
                for (String path : filePaths) {
                    options.add(new CtripFileUploader.ImageUploadOption(path, maxFileSize));
                }
            }
            return options;
        }

        public CtripFileUploader.ExtraConfig parseExtraConfig() {
            return new CtripFileUploader.ExtraConfig(channel);
        }
    }

    public static class ImageResult {
        public boolean success;
        public String remoteUrl;
        public String localPath;
        public double longitude;
        public double latitude;
        public String uploadedFileName;
    }
}
