package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * A child of the map that is drawn on it (marker, shape, tile layer, image) rather than laid out as
 * a view: AirMapView adds it with addToMap and takes it off with removeFromMap.
 */
public abstract class AirMapFeature extends ReactViewGroup {
    public AirMapFeature(Context context) {
        super(context);
    }

    public abstract void addToMap(BaiduMap map);

    public abstract void removeFromMap(BaiduMap map);

    /** What is on the map for it, null while it is not. */
    public abstract Object getFeature();
}
