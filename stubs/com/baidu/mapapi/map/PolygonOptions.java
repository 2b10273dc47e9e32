// Stand-in for the Baidu map SDK: a filled shape through map points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private int fillColor = 0xff000000;
    private Stroke stroke = new Stroke(5, 0xff000000);

    public PolygonOptions points(List<LatLng> points) {
        if (points == null || points.size() < 3) {
            throw new IllegalArgumentException("points count can not less than three");
        }
        this.points = points;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    /**
     * Painted as one closed path on an Android Canvas here, unlike the SDK, whose own map engine
     * renders overlays.
     */
    @Override
    void draw(Canvas canvas, BaiduMap map) {
        Path path = map.path(points, true);
        map.fillAndStroke(canvas, path, fillColor, stroke);
    }
}
