// Stand-in for the Baidu map SDK: a circle of a radius in metres round a map point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private int fillColor = 0xff000000;
    private Stroke stroke = new Stroke(5, 0xff000000);

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    /**
     * Painted on an Android Canvas here, unlike the SDK, whose own map engine renders overlays.
     */
    @Override
    void draw(Canvas canvas, BaiduMap map) {
        PointF point = map.toScreen(center);
        Path path = new Path();
        path.addCircle(point.x, point.y, map.metersToPixels(radius, center.latitude), Path.Direction.CW);
        map.fillAndStroke(canvas, path, fillColor, stroke);
    }
}
