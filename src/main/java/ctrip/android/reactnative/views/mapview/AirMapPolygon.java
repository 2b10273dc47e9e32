package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A filled shape through its coordinates; the map draws none of fewer than three. */
public class AirMapPolygon extends AirMapFeature {
    private BaiduMap map;
    private Overlay polygon;
    private List<LatLng> coordinates;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    public AirMapPolygon(Context context) {
        super(context);
    }

    public void setCoordinates(List<LatLng> coordinates) {
        this.coordinates = coordinates;
        update();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        update();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        update();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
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
        if (coordinates != null && coordinates.size() >= 3) {
            polygon = map.addOverlay(new PolygonOptions().points(coordinates).fillColor(fillColor)
                    .stroke(new Stroke(Math.round(strokeWidth), strokeColor)));
        }
    }

    @Override
    public void removeFromMap(BaiduMap map) {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        this.map = null;
    }

    @Override
    public Object getFeature() {
        return polygon;
    }
}
