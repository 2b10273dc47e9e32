// Stand-in for the Baidu map SDK: an image laid on the map over a box of points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLngBounds;

public final class GroundOverlayOptions extends OverlayOptions {
    private LatLngBounds bounds;
    private BitmapDescriptor image;
    private float transparency = 1f;
    private int width, height;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** 0 (clear) to 1 (opaque). */
    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    /** The size in metres of an image placed by its position; a box given by bounds wins. */
    public GroundOverlayOptions dimensions(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        PointF ne = map.toScreen(bounds.northeast);
        PointF sw = map.toScreen(bounds.southwest);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(transparency * 255));
        canvas.drawBitmap(image.getBitmap(), null, new RectF(sw.x, ne.y, ne.x, sw.y), paint);
    }
}
