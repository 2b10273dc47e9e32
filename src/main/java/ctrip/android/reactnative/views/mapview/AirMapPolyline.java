/*
 * Stores a line's points, colour and width, refreshes the base feature on each change, and
 * supplies a Baidu polyline through addOverlay.
 */
package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A line through its coordinates; the map draws none of fewer than two. */
public class AirMapPolyline extends AirMapFeature {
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

    @Override
    protected Object addOverlay(BaiduMap map) {
        // A line needs two points; with fewer, or none, null is returned and nothing is drawn.
        if (coordinates == null || coordinates.size() < 2) {
            return null;
        }
        // The width is rounded to whole pixels, so 1.5 becomes 2.
        return map.addOverlay(new PolylineOptions().points(coordinates).color(color).width(Math.round(width)));
    }
}
