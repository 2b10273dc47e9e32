package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TileOverlay;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * A child of the map that is drawn on it (marker, shape, tile layer, image) rather than laid out as
 * a view: AirMapView adds it with addToMap and takes it off with removeFromMap.
 */
public abstract class AirMapFeature extends ReactViewGroup {
    /** The map it is on, null while it is not. */
    protected BaiduMap map;
    private Object feature;

    public AirMapFeature(Context context) {
        super(context);
    }

    /**
     * Puts it on the map as its props say and returns what the map drew (an Overlay or a
     * TileOverlay), or null while the props are not complete. A feature that replaces addToMap
     * (MapImageOverlay) has no need of it.
     */
    protected Object addOverlay(BaiduMap map) {
        return null;
    }

    /** Draws it again after a prop changed, when it is on a map. */
    protected void update() {
        BaiduMap onMap = map;
        if (onMap != null) {
            removeFromMap(onMap);
            addToMap(onMap);
        }
    }

    public void addToMap(BaiduMap map) {
        this.map = map;
        feature = addOverlay(map);
    }

    public void removeFromMap(BaiduMap map) {
        if (feature instanceof TileOverlay) {
            ((TileOverlay) feature).removeTileOverlay();
        } else if (feature != null) {
            ((Overlay) feature).remove();
        }
        feature = null;
        this.map = null;
    }

    /** What is on the map for it, null while it is not. */
    public Object getFeature() {
        return feature;
    }
}
