/*
 * Stores a polygon's points, fill and stroke, asks the base feature to refresh on each change, and
 * supplies the Baidu polygon through addOverlay. Points are expected already in bd09, and the
 * stroke width in pixels.
 */
package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A filled shape through its coordinates; the map draws none of fewer than three. */
public class AirMapPolygon extends AirMapFeature {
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

    @Override
    protected Object addOverlay(BaiduMap map) {
        // Fewer than three points cannot enclose an area, so null is returned and nothing is
        // added; a null list is treated the same way.
        if (coordinates == null || coordinates.size() < 3) {
            return null;
        }
        // A Baidu stroke takes a whole pixel width, so the float is rounded: 2.625 becomes 3, and
        // anything under 0.5 becomes 0.
        return map.addOverlay(new PolygonOptions().points(coordinates).fillColor(fillColor)
                .stroke(new Stroke(Math.round(strokeWidth), strokeColor)));
    }
}
