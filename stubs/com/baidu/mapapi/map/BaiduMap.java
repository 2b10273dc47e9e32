// Stand-in for the Baidu map SDK: the map of a MapView. It keeps the status (centre, zoom), the
// overlays and the info window, and projects points with the Web Mercator projection (a world of
// 256 dp at zoom 0, doubling at each level, zoom 3 to 21).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;
    // the SDK opens on Beijing at level 12
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private MapStatusUpdate pending;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    /** A box is fitted to the view's size, so before the view has one it waits for it. */
    public void setMapStatus(MapStatusUpdate update) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            pending = update;
            return;
        }
        LatLngBounds bounds = update.bounds;
        double west = worldX(bounds.southwest.longitude, 0), east = worldX(bounds.northeast.longitude, 0);
        double north = worldY(bounds.northeast.latitude, 0), south = worldY(bounds.southwest.latitude, 0);
        double fit = Math.min(view.getWidth() / (east - west), view.getHeight() / (south - north));
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        target = fromWorld((west + east) / 2, (north + south) / 2, 0);
        view.requestLayout();
        view.invalidate();
    }

    void onSizeChanged() {
        if (pending != null) {
            MapStatusUpdate update = pending;
            pending = null;
            setMapStatus(update);
        }
    }

    /** Null until the map has a size to project onto. */
    public Projection getProjection() {
        return view.getWidth() == 0 || view.getHeight() == 0 ? null : new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Every kind of overlay comes back as this plain Overlay, which can only be removed; the real
     * SDK returns the matching subclass (Marker, Polygon, Circle and so on), which callers cast
     * and change in place.
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(this, options);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public TileOverlay addTileLayer(TileOverlayOptions options) {
        return new TileOverlay(addOverlay(options));
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /** Draws the map into a bitmap on the main thread; null while the map has no size. */
    public void snapshot(final SnapshotReadyCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Moves the centre by a drag of (dx, dy) pixels. */
    void scrollBy(float dx, float dy) {
        target = fromWorld(worldX(target.longitude, zoom) - dx, worldY(target.latitude, zoom) - dy, zoom);
        view.requestLayout();
        view.invalidate();
    }

    private double scale(float atZoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, atZoom);
    }

    private double worldX(double longitude, float atZoom) {
        return (longitude + 180) / 360 * scale(atZoom);
    }

    private double worldY(double latitude, float atZoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale(atZoom);
    }

    private LatLng fromWorld(double x, double y, float atZoom) {
        double s = scale(atZoom);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / s))));
        return new LatLng(latitude, x / s * 360 - 180);
    }

    float screenXOfWorld(double x) {
        return (float) (x - worldX(target.longitude, zoom) + view.getWidth() / 2.0);
    }

    float screenYOfWorld(double y) {
        return (float) (y - worldY(target.latitude, zoom) + view.getHeight() / 2.0);
    }

    PointF toScreen(LatLng point) {
        return new PointF(screenXOfWorld(worldX(point.longitude, zoom)), screenYOfWorld(worldY(point.latitude, zoom)));
    }

    LatLng fromScreen(float x, float y) {
        return fromWorld(x - screenXOfWorld(0), y - screenYOfWorld(0), zoom);
    }

    /** The size in pixels of a tile of level z at the present zoom. */
    float tileSize(int z) {
        return (float) (scale(zoom) / Math.pow(2, z));
    }

    float metersToPixels(double meters, double latitude) {
        return (float) (meters / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude))) * scale(zoom));
    }

    Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    void fillAndStroke(Canvas canvas, Path path, int fillColor, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.strokeWidth);
        paint.setColor(stroke.color);
        canvas.drawPath(path, paint);
    }
}
