/*
 * Holds a circle's props and redraws it on the Baidu map whenever one changes. Each setter stores
 * its value and calls update from AirMapFeature, which removes the old overlay and adds a new one
 * built by addOverlay.
 */
package ctrip.android.reactnative.views.mapview;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

/** A circle of a radius in metres round its center. */
public class AirMapCircle extends AirMapFeature {
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    public AirMapCircle(Context context) {
        super(context);
    }

    public void setCenter(LatLng center) {
        this.center = center;
        update();
    }

    public void setRadius(double radius) {
        this.radius = radius;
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
        // Without a center no overlay is made; the circle appears once setCenter runs while it is
        // on a map.
        if (center == null) {
            return null;
        }
        // The radius is rounded to whole metres and the stroke width to whole pixels, so 150.6 m
        // becomes 151 and 2.5 px becomes 3.
        return map.addOverlay(new CircleOptions().center(center).radius((int) Math.round(radius)).fillColor(fillColor)
                .stroke(new Stroke(Math.round(strokeWidth), strokeColor)));
    }
}
