/*
 * Holds a ground-image overlay's region, transparency and image source, and places it on a Baidu
 * map when addToMap(BaiduMap) is called. That method turns a center and span into bounds, applies
 * the transparency, then hands off to bindOverlayOptions. For an http, https or file URL,
 * bindOverlayOptions loads the image through Fresco and adds the overlay later, from the decode
 * callback; otherwise it resolves a drawable by name and adds the overlay at once. The setters
 * only store values. The stored map lets the no-argument addToMap take down the overlay and add it
 * again, and removeFromMap clears both the overlay and the map.
 */
package ctrip.android.reactnative.views.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import javax.annotation.Nullable;

public class MapImageOverlay extends AirMapFeature {
    private BaiduMap mBaiduMap;
    /**
     * Owns the current Fresco controller; each new load passes the previous controller as the old
     * one so the holder replaces it.
     */
    private final DraweeHolder<?> mImageHolder;
    private String mImageURL;
    private double mLatitude, mLongitude;
    private double mLatitudeDelta, mLongitudeDelta;
    private double mOverlayAlpha = 1.0;
    private Overlay mMapOverlay;
    public MapImageOverlay(Context context) {
        super(context);
        this.mImageHolder = DraweeHolder.create(createDraweeHierarchy(), context);
        // The holder is attached once here so that a controller set on it later can submit its
        // request and reach the listener callbacks.
        mImageHolder.onAttach();

    }

    /**
     * Values are only stored; they affect the map at the next addToMap call.
     */
    public void setLatLng(double latitude,double longitude,double latitudeDelta,double longitudeDelta) {
        mLatitude       = latitude;
        mLongitude      = longitude;
        mLatitudeDelta  = latitudeDelta;
        mLongitudeDelta = longitudeDelta;
    }

    public void setImageSource(String url) {
        mImageURL = url;
    }

    /**
     * Values outside 0 to 1 are stored but skipped when the options are built.
     */
    public void setImageAlpha(double alpha) {
        mOverlayAlpha = alpha;
    }

    public Overlay getImageOverlay() {
        return this.mMapOverlay;
    }
    @Override
    public void addToMap(BaiduMap map) {
        if(null != map){
            mBaiduMap = map;
            GroundOverlayOptions options = new GroundOverlayOptions();
            //LatLngBounds
            LatLng southwest = new LatLng(mLatitude - mLatitudeDelta/2.0,mLongitude - mLongitudeDelta/2.0);
            LatLng northeast = new LatLng(mLatitude + mLatitudeDelta/2.0,mLongitude + mLongitudeDelta/2.0);
            // With center 31.2, 121.4 and deltas 0.2, 0.4, the corners are (31.1, 121.2) and
            // (31.3, 121.6), so the center sits in the middle of the image.
            LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();
            options.positionFromBounds(bounds);
            //alpha
            if(mOverlayAlpha >= 0 && mOverlayAlpha <= 1){
                options.transparency((float) mOverlayAlpha);
            }

            // The overlay is added inside this call, either now or later from the image callback,
            // depending on the source.
            bindOverlayOptions(map,options);

        }

    }

    /**
     * Reuses the map from the last addToMap(BaiduMap). The old overlay is removed first so the map
     * does not show two copies after a change.
     */
    public void addToMap() {
        if(mBaiduMap != null) {
            if(mMapOverlay != null) {
                mMapOverlay.remove();
            }
            addToMap(mBaiduMap);
        }
    }

    @Override
    public void removeFromMap(BaiduMap map) {
        if(mMapOverlay != null){
            mMapOverlay.remove();
            mMapOverlay = null;
        }
        // No map until the next addToMap(BaiduMap), so an image still loading adds nothing.
        mBaiduMap = null;

    }

    @Override
    public Object getFeature() {
        return mMapOverlay;
    }

    private void bindOverlayOptions(final BaiduMap map, final GroundOverlayOptions options) {
        if(map == null || options == null){
            return;
        }
        // Only http, https and file URLs are loaded through Fresco. Any other value is treated as a
        // drawable resource name; null gives the blank bitmap.
        if (mImageURL != null &&
                (mImageURL.startsWith("http://") || mImageURL.startsWith("https://") || mImageURL.startsWith("file://"))) {
            ImageRequest imageRequest =
                    ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(mImageURL))
                            .build();

            // This fetch runs alongside the controller's own request; its result is read in
            // onFinalImageSet, and each of the three callbacks closes it.
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            AbstractDraweeController controller = builder.setImageRequest(imageRequest).setControllerListener(new BaseControllerListener<ImageInfo>(){
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    CloseableReference<CloseableImage> ref = null;
                    Bitmap bitmap = null;
                    try {
                        // A null result means no bitmap is read and no overlay is added.
                        ref = dataSource.getResult();
                        if (ref != null) {
                            CloseableImage image = ref.get();
                            if (image != null && image instanceof CloseableStaticBitmap) {
                                CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                // 从CloseableStaticBitmap中获取bitmap
                                bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                // A feature taken off the map while its image loaded stays off.
                                if (bitmap != null && mBaiduMap == map) {
                                    // The copy is a mutable bitmap that does not depend on ref.
                                    // Because ref is closed in finally, the descriptor keeps its
                                    // pixels through the copy.
                                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                                    options.image(descriptor);
                                    options.dimensions(bitmap.getWidth(), bitmap.getHeight());
                                    // Set only here, asynchronously, once the image is decoded.
                                    // Until then mMapOverlay keeps its earlier value, and if
                                    // loading fails or the feature was removed it is never set.
                                    mMapOverlay = map.addOverlay(options);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether the overlay was added, skipped or an exception was thrown,
                        // so the data source and image reference are released on every path.
                        dataSource.close();
                        if (ref != null) {
                            CloseableReference.closeSafely(ref);
                        }
                    }

                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // On failure no overlay is added and mMapOverlay keeps its earlier value.
                    dataSource.close();
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onRelease(String id) {
                    // A controller replaced before its final image never reaches onFinalImageSet.
                    dataSource.close();
                }
            }).setOldController(mImageHolder.getController()).build();
            // Setting the controller on the attached holder starts the load that ends in one of
            // the listener callbacks.
            mImageHolder.setController(controller);
        }else {
            BitmapDescriptor descriptor = getBitmapDescriptorByName(mImageURL);

            // When the name gives no descriptor, a blank, fully transparent 100 by 100 bitmap is
            // used, so an overlay is still added.
            options.image(descriptor ==null? BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888)):descriptor);
            // On this path the overlay is set synchronously, unlike the Fresco path.
            mMapOverlay = map.addOverlay(options);
        }



    }

    private BitmapDescriptor getBitmapDescriptorByName(String imageName) {
        return BitmapDescriptorFactory.fromResource(getDrawableResourceByName(imageName));
    }

    private int getDrawableResourceByName(String name) {
        // Returns 0 when no drawable of that name exists in the app's package, or no name is set.
        return name == null ? 0 : getResources().getIdentifier(
                name,
                "drawable",
                getContext().getPackageName());
    }

    /**
     * No fade, so the final image is reported as soon as it is decoded.
     */
    private GenericDraweeHierarchy createDraweeHierarchy() {
        return new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFadeDuration(0)
                .build();
    }

}
