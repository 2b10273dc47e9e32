// Stand-in for the Baidu map SDK: a marker, its icon drawn with its anchor on a map point.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorX = 0.5f, anchorY = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    /**
     * Only the anchor is applied; the real MarkerOptions also offers rotation and transparency,
     * which are missing here.
     */
    @Override
    void draw(Canvas canvas, BaiduMap map) {
        Bitmap bitmap = icon.getBitmap();
        PointF point = map.toScreen(position);
        canvas.drawBitmap(bitmap, point.x - anchorX * bitmap.getWidth(), point.y - anchorY * bitmap.getHeight(), null);
    }
}
