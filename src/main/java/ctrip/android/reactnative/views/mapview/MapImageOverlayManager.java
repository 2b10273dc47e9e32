/*
 * Exposes MapImageOverlay to React Native as CRNMapImageOverlay and maps the imageRegion,
 * transparency and image props onto the view's setters.
 */
package ctrip.android.reactnative.views.mapview;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.baidumap.CtripMapLatLng;
import ctrip.geo.convert.GeoType;

import javax.annotation.Nullable;

public class MapImageOverlayManager extends ViewGroupManager<MapImageOverlay> {
    @Override
    public String getName() {
        return "CRNMapImageOverlay";
    }

    @Override
    protected MapImageOverlay createViewInstance(ThemedReactContext themedReactContext) {
        return new MapImageOverlay(themedReactContext);
    }

    @ReactProp(name = "imageRegion")
    public void setImageRegion(MapImageOverlay view, ReadableMap region) {

        if (null == region || null == view) {
            return;
        }

        String coordinateType = "gcj02";
        // Falls back to gcj02 when the key is missing or its value is empty.
        if ((region.hasKey("coordinateType") && !TextUtils.isEmpty(region.getString("coordinateType")))) {
            coordinateType = region.getString("coordinateType");
        }
        // Missing keys become 0; a zero delta gives bounds of zero size around the center.
        double latitude = region.hasKey("latitude") ? region.getDouble("latitude") : 0;
        double longitude = region.hasKey("longitude") ? region.getDouble("longitude") : 0;
        double latitudeDelta = region.hasKey("latitudeDelta") ? region.getDouble("latitudeDelta") : 0;
        double longitudeDelta = region.hasKey("longitudeDelta") ? region.getDouble("longitudeDelta") : 0;

        /**
         * 当前交给Map控件处理的都是百度自己的坐标系bd09，如果传入的坐标系不是bd09则需要先进行转换。
         */
        CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
        ctripMapLatLng.setLatLngPoint(latitude, longitude);
        ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinateType));
        // Only the center point is converted to BD09; latitudeDelta and longitudeDelta are passed
        // through unchanged.
        ctripMapLatLng.convetTypeLatLng(GeoType.BD09);

        view.setLatLng(ctripMapLatLng.getLatitude(),ctripMapLatLng.getLongitude(),latitudeDelta,longitudeDelta);

    }

    @ReactProp(name = "transparency")
    public void setImageAlpha(MapImageOverlay view, double alpha) {

        if (null == view) {
            return;
        }

        // No range check here; values outside 0 to 1 are ignored later in addToMap.
        view.setImageAlpha(alpha);

    }

    @ReactProp(name = "image")
    public void setImageSource(MapImageOverlay view, @Nullable String imgURL) {
        if (null == view) {
            return;
        }
        view.setImageSource(imgURL);
        // The overlay is rebuilt only once one already exists. A first image that is still
        // loading, or one that failed, leaves it null, so the new source waits for the next
        // addToMap(BaiduMap).
        if(null != view.getImageOverlay()) {
            view.addToMap();
        }

    }
}
