package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A line through its coordinates; the map draws none of fewer than two. */
public class AirMapPolyline extends AirMapFeature {
    private BaiduMap map;
    private Overlay polyline;
    private List<LatLng> coordinates;
    private int color;
    private float width;

    public AirMapPolyline(Context context) {
        super(context);
    }

    public void setCoordinates(List<LatLng> coordinates) {
        this.coordinates = coordinates;
        update();
    }

    public void setColor(int color) {
        this.color = color;
        update();
    }

    public void setWidth(float width) {
        this.width = width;
        update();
    }

    private void update() {
        BaiduMap onMap = map;
        if (onMap != null) {
            removeFromMap(onMap);
            addToMap(onMap);
        }
    }

    @Override
    public void addToMap(BaiduMap map) {
        this.map = map;
        if (coordinates != null && coordinates.size() >= 2) {
            polyline = map.addOverlay(new PolylineOptions().points(coordinates).color(color).width(Math.round(width)));
        }
    }

    @Override
    public void removeFromMap(BaiduMap map) {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        this.map = null;
    }

    @Override
    public Object getFeature() {
        return polyline;
    }
}
