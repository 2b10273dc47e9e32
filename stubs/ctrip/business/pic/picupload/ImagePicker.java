// Stand-in for the host app's image picker: a plain list (a dialog) of the image files in the
// folder the setting crn.images names, of which the user ticks up to the maximum; the upload
// variant then uploads the picked files with CtripFileUploader. There is no camera here.
package ctrip.business.pic.picupload;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePicker {
    public static class ImageInfo {
        public boolean isFromCamera;
        public String nativePath;
        public String originImagePath;
        public String servicePath;
    }

    private final Activity mActivity;

    public ImagePicker(Activity activity) {
        mActivity = activity;
    }

    public void openImagePicker(int maxCount, int minCount, boolean canEdit, boolean showCamera, String cameraMaskImageUrl, ImagePickerCallback callback) {
        pick(maxCount, callback);
    }

    public void openImageUpload(int maxCount, final int maxFileSize, boolean canEdit, boolean showCamera, String cameraMaskImageUrl, int minCount,
                                final String buChannel, boolean isPublic, boolean needWaterMark, final ImagePickerCallback callback) {
        pick(maxCount, new ImagePickerCallback() {
            @Override
            public void onPickSuccess(final ArrayList<ImageInfo> images) {
                ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
                for (ImageInfo image : images) {
                    options.add(new CtripFileUploader.ImageUploadOption(image.nativePath, maxFileSize));
                }
                new CtripFileUploader().uploadImageFileList(options, new CtripFileUploader.ExtraConfig(buChannel), new CtripFileUploader.UploadFileListCallBack() {
                    @Override
                    public void process(CtripFileUploader.UploadResultInfo info) {
                    }

                    @Override
                    public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infos) {
                        for (int i = 0; i < images.size(); i++) {
                            images.get(i).servicePath = infos.get(i).remoteFilePath;
                        }
                        callback.onPickSuccess(images);
                    }
                });
            }

            @Override
            public void onPickCancel() {
                callback.onPickCancel();
            }
        });
    }

    private void pick(final int maxCount, final ImagePickerCallback callback) {
        File[] files = new File(System.getProperty("crn.images", "images")).listFiles();
        final List<File> images = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            images.addAll(Arrays.asList(files));
        }
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = images.get(i).getName();
        }
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("选择图片（最多" + maxCount + "张）")
                .setMultiChoiceItems(names, new boolean[names.length], null)
                .setPositiveButton("确定", (d, which) -> {
                    ArrayList<ImageInfo> picked = new ArrayList<>();
                    for (int i = 0; i < images.size() && picked.size() < maxCount; i++) {
                        if (((AlertDialog) d).getListView().isItemChecked(i)) {
                            ImageInfo info = new ImageInfo();
                            info.nativePath = info.originImagePath = images.get(i).getAbsolutePath();
                            picked.add(info);
                        }
                    }
                    callback.onPickSuccess(picked);
                })
                .setNegativeButton("取消", (d, which) -> callback.onPickCancel())
                .create();
        new Handler(Looper.getMainLooper()).post(dialog::show);
    }

    /** Deletes what the picker made for the pick (nothing here: it works on the files themselves). */
    public void cleanUp() {
    }
}
