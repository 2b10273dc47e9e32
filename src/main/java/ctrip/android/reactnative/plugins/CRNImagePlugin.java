/*
 * Exposes image picking and uploading to React Native under the plugin name "Image", reusing the
 * parameter and result types of the H5 image plugin. selectAndUploadImages opens a picker that
 * also uploads, then reports each picked image with its remote URL, local path and location.
 * uploadImages sends already chosen files through CtripFileUploader and reports each file as it
 * finishes and then the whole list. selectImages only picks, reading the count and edit options
 * from the raw map. Each picker is cleaned up after it answers, except on cancel in
 * selectAndUploadImages, which neither cleans up nor answers.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.plugin.H5ImagePlugin;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.pic.picupload.ImagePicker;
import ctrip.business.pic.picupload.ImagePickerCallback;
import ctrip.business.pic.picupload.ImageUtils;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNImagePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Image";
    }

    @CRNPluginMethod(value = "selectAndUploadImages")
    public void selectAndUploadImages(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        H5ImagePlugin.UploadImageParams params = ReactNativeJson.convertToPOJO(param, H5ImagePlugin.UploadImageParams.class);
        // A zero count (the unset default of an int field) means one image, so 0 becomes 1 and 9
        // stays 9.
        int maxSelectableCount = params.maxSelectableCount == 0 ? 1 : params.maxSelectableCount;
        // A zero size falls back to 200 * 1024 = 204800; any non-zero value passes through
        // unchanged.
        int maxFileSize = params.maxImageFileSize == 0 ? 200 * 1024 : params.maxImageFileSize;
        String buChannel = params.options == null ? "" : params.options.buChanel;
        // The picker is built on the application's current activity rather than on the activity
        // argument.
        final ImagePicker imagePicker = new ImagePicker(CtripBaseApplication.getInstance().getCurrentActivity());
        imagePicker.openImageUpload(maxSelectableCount, maxFileSize, false, true, "", 1, buChannel, true, true, new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> images) {
                try {
                    // A single photo taken with the camera is answered with the handlerPicInfoList
                    // output alone, with no success map in front of it.
                    if (images != null && images.size() == 1 && images.get(0).isFromCamera) {
                        CRNPluginManager.gotoCallback(callback, H5UtilPlugin.handlerPicInfoList(images));
                        if (imagePicker != null) {
                            imagePicker.cleanUp();
                        }
                    } else {
                        // Every other result, including several images or one from the gallery,
                        // becomes an ImageResult list sent under "images" after a success map. A
                        // null list fails the loop; that exception and any other in this handler
                        // are printed and no answer is sent.
                        List<H5ImagePlugin.ImageResult> imageResultList = new ArrayList<>();
                        for (ImagePicker.ImageInfo info : images) {
                            H5ImagePlugin.ImageResult result = new H5ImagePlugin.ImageResult();
                            result.success = true;
                            result.remoteUrl = info.servicePath;
                            result.localPath = info.nativePath;
                            // getImageLocation is called once per coordinate; element 0 is taken
                            // as longitude and element 1 as latitude.
                            result.longitude = ImageUtils.getImageLocation(result.localPath)[0];
                            result.latitude = ImageUtils.getImageLocation(result.localPath)[1];
                            // The uploaded file name is set only when an origin path is given and
                            // that file still exists; otherwise it stays unset.
                            if (!StringUtil.isEmpty(info.originImagePath) && new File(info.originImagePath).exists()) {
                                result.uploadedFileName = new File(info.originImagePath).getName();
                            }
                            imageResultList.add(result);
                        }

                        JSONObject resultJson = new JSONObject();
                        resultJson.putOpt("images", new JSONArray(JsonUtils.toJson(imageResultList)));
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(resultJson));
                        imagePicker.cleanUp();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A cancelled pick sends nothing back to JS and does not clean up the picker.
            @Override
            public void onPickCancel() {
            }
        });
    }

    @CRNPluginMethod(value = "uploadImages")
    public void uploadImages(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        // Upload options and extra config both come from the converted params via their parse
        // methods.
        H5ImagePlugin.Params params = ReactNativeJson.convertToPOJO(param, H5ImagePlugin.Params.class);
        CtripFileUploader fileUploader = new CtripFileUploader();
        fileUploader.uploadImageFileList(params.parseOptions(), params.parseExtraConfig(), new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                H5ImagePlugin.ImageResult result = new H5ImagePlugin.ImageResult();
                result.success = uploadResultInfo.uploadResult;
                result.remoteUrl = uploadResultInfo.remoteFilePath;
                result.localPath = uploadResultInfo.localFilePath;
                // The uploaded file name is the last path segment of the local path, for example
                // "a.jpg" for "/sdcard/a.jpg".
                result.uploadedFileName = new File(uploadResultInfo.localFilePath).getName();

                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.putOpt("image", new JSONObject(JsonUtils.toJson(result)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(resultJson));
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> uploadResultInfos) {
                List<H5ImagePlugin.ImageResult> imageResultList = new ArrayList<>();
                for (CtripFileUploader.UploadResultInfo info : uploadResultInfos) {
                    H5ImagePlugin.ImageResult result = new H5ImagePlugin.ImageResult();
                    result.success = info.uploadResult;
                    result.remoteUrl = info.remoteFilePath;
                    result.localPath = info.localFilePath;
                    result.uploadedFileName = new File(info.localFilePath).getName();

                    imageResultList.add(result);
                }
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.putOpt("images", new JSONArray(JsonUtils.toJson(imageResultList)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(resultJson));
            }
        });
    }

    @CRNPluginMethod(value = "selectImages")
    public void selectImages(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        //选择图片
        if (param == null) {
            return;
        }
        try {
            // getInt throws when maxPhotoCount is absent. The catch below then answers failure.
            int maxPhotoCount = param.getInt("maxPhotoCount");
            // The cast assumes the bridge passed a ReadableNativeMap; a ClassCastException goes to
            // the catch below like any other error.
            HashMap<String, Object> fields = ((ReadableNativeMap) param).toHashMap();
            org.json.JSONObject meta = null;
            if (fields.get("meta") != null) {
                // The meta value is turned into a string and parsed as JSON; a parse failure also
                // ends in the failure answer.
                meta = new org.json.JSONObject(fields.get("meta").toString());
            }
            boolean canEdit = false;
            String cameraMaskImageUrl = "";
            if (meta != null) {
                canEdit = meta.optBoolean("canEditSinglePhoto", false);
                cameraMaskImageUrl = meta.optString("cameraMaskImageUrl", "");
            }
            int maxImages = 1;
            // Zero or negative counts select one image, so -3 gives 1 and 4 gives 4.
            if (maxPhotoCount > 0) {
                maxImages = maxPhotoCount;
            }
            // With a null activity no picker opens and no answer is sent.
            if (activity != null) {
                final ImagePicker imgPicker = new ImagePicker(activity);
                imgPicker.openImagePicker(maxImages, 0, canEdit, true, cameraMaskImageUrl, new ImagePickerCallback() {
                    @Override
                    public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> images) {
                        // 成功选图之后,
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(H5UtilPlugin.handlerPicInfoList(images)));
                        imgPicker.cleanUp();
                    }

                    @Override
                    public void onPickCancel() {
                        // Cancelling still answers with a success map, but with null data in place
                        // of the image list.
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), null);
                        imgPicker.cleanUp();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, e.getMessage()));
        }

    }
}
