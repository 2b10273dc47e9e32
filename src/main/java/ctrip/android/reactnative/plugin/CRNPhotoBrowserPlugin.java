/*
 * Opens the native image gallery for a JS "show" request. The parameter map becomes a
 * GalleryShowParams object, and each Image is copied into an ImageItem. The share data and
 * business code are stored in static Gallery fields before the gallery opens on the current
 * activity, either as a thumbnail grid or as a swipeable large-image view. The callback is never
 * invoked, and a request without parameters or photoList only logs an error.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.android.view.gallery.Gallery;
import ctrip.android.view.gallery.ImageItem;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CRNPhotoBrowserPlugin extends CRNPlugin {

    @Override
    public String getPluginName() {
        return "PhotoBrowser";
    }

    @Override
    public void callFunction(String functionName, ReadableMap parameters, Callback callback) {
        if (isFunctionMatch(functionName, "show")) {
            // Missing parameters give no POJO or no photoList, and the request stops after
            // logging.
            GalleryShowParams galleryShowParams = ReactNativeJson.convertToPOJO(parameters, GalleryShowParams.class);
            if (galleryShowParams == null || galleryShowParams.photoList == null) {
                LogUtil.e("galleryShowParams or images null");
                return;
            }
            ArrayList<ImageItem> imageItems = new ArrayList<>();
            // The order of photoList is kept, so showPhotoIndex refers to the same positions.
            for (Image item : galleryShowParams.photoList) {
                imageItems.add(item.toImageItem());
            }

            try {
                // hybridShareDataList and galleryBusinessCode are static Gallery fields, so they
                // carry over to later galleries. On a JSONException the value from an earlier call
                // is kept; omitted share data clears it.
                Gallery.hybridShareDataList = galleryShowParams.shareDataList == null ? null : new JSONArray(galleryShowParams.shareDataList);
            } catch (JSONException e) {
                LogUtil.e("parse hybridShareDataList error");
            }

            Meta meta = galleryShowParams.meta;
            // Without meta the defaults apply: swipe mode is used, and galleryBusinessCode is
            // reset to null for later galleries.
            if (meta == null) {
                meta = new Meta();
            }
            Gallery.galleryBusinessCode = meta.businessCode;
            CtripBaseActivityV2 currentActivity = CtripBaseApplication.getInstance().getCurrentActivity();
            if (meta.isThumbnailMode) {
                Gallery.showSmallImages(currentActivity, imageItems);
            } else {
                // showPhotoIndex is an int, so it stays 0 unless the request sets it.
                Gallery.showLargeImages(currentActivity, imageItems, galleryShowParams.showPhotoIndex);
            }
        }
    }

    public static class Meta {
        /**
         * 是否是缩略图显示模式，网格列表模式，默认是可左右滑动的模式
         */
        public boolean isThumbnailMode;

        /**
         * 业务编号
         */
        public String businessCode;
    }

    public static class Image {
        /**
         * 图片标题
         */
        public String imageTitle;

        /**
         * 图片描述
         */
        public String imageDescription;

        /**
         * 图片链接地址：大图地址
         */
        public String imageUrl;

        /**
         * 图片分类
         */
        public String category;

        /**
         * 图片缩略图地址
         */
        public String imageThumbnailUrl;

        /**
         * Copies the fields one to one: imageUrl to largeUrl, imageThumbnailUrl to smallUrl and
         * imageTitle to name.
         */
        public ImageItem toImageItem() {
            ImageItem imageItem = new ImageItem();
            imageItem.largeUrl = imageUrl;
            imageItem.smallUrl = imageThumbnailUrl;
            imageItem.category = category;
            imageItem.description = imageDescription;
            imageItem.name = imageTitle;
            return imageItem;
        }
    }

    /**
     * Target type for convertToPOJO; shareDataList is JSON array text that callFunction parses,
     * not a list.
     */
    public static class GalleryShowParams {
        public Meta meta;

        public List<Image> photoList;

        /* 整个Gallery一些分享功能所需要的数据 */
        public String shareDataList;

        /* 左右滑动模式下初始显示的图片index */
        public int showPhotoIndex;
    }
}
