/*
 * Opens the image gallery for a photo list sent from React Native. show converts the map to
 * GalleryShowParams and turns each Image into an ImageItem. It then stores the share data list and
 * business code in static Gallery fields and opens either the thumbnail grid or the large-image
 * viewer.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CRNPhotoBrowserPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "PhotoBrowser";
    }

    @CRNPluginMethod("show")
    public void show(Activity activity, String function, ReadableMap param, Callback callback) {
        GalleryShowParams galleryShowParams = ReactNativeJson.convertToPOJO(param, GalleryShowParams.class);
        // When the parameters or the photo list are missing, nothing is shown and the callback is
        // not used; the failure is only logged.
        if (galleryShowParams == null || galleryShowParams.photoList == null) {
            LogUtil.e("galleryShowParams or images null");
            return;
        }

        List<Image> images = galleryShowParams.photoList;
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (Image image : images) {
            imageItems.add(image.toImageItem());
        }

        try {
            // Gallery.hybridShareDataList is static, so it is reset on every call: an empty array
            // or unparsable text leaves it null rather than keeping the previous gallery's data.
            Gallery.hybridShareDataList = new JSONArray(galleryShowParams.shareDataList);
            if (Gallery.hybridShareDataList.length() == 0) {
                Gallery.hybridShareDataList = null;
            }
        } catch (Exception e) {
            Gallery.hybridShareDataList = null;
            LogUtil.e("parse hybridShareDataList error");
        }

        Meta meta = galleryShowParams.meta;
        // A missing meta falls back to a default Meta, giving a null business code and the
        // large-image viewer.
        if(meta == null) {
            meta = new Meta();
        }

        Gallery.galleryBusinessCode = meta.businessCode;
        if (meta.isThumbnailMode) {
            Gallery.showSmallImages(activity, imageItems);
        } else {
            // showPhotoIndex selects the image the large viewer opens on; an int left unset is 0,
            // the first photo.
            Gallery.showLargeImages(activity, imageItems, galleryShowParams.showPhotoIndex);
        }
    }

    public static class GalleryShowParams {
        public List<Image> photoList;
        public Meta meta;
        public int showPhotoIndex;
        public String shareDataList;
    }

    public static class Meta {
        public String businessCode;
        public boolean isThumbnailMode;
    }

    public static class Image {
        public String imageUrl;
        public String imageThumbnailUrl;
        public String imageTitle;
        public String imageDescription;
        public String category;

        /**
         * Maps one photo from React Native onto the gallery's model; fields not set on the Image
         * stay null in the ImageItem.
         */
        public ImageItem toImageItem() {
            ImageItem imageItem = new ImageItem();
            imageItem.largeUrl = this.imageUrl;
            imageItem.smallUrl = this.imageThumbnailUrl;
            imageItem.category = this.category;
            imageItem.description = this.imageDescription;
            imageItem.name = this.imageTitle;
            return imageItem;
        }
    }
}
