// Stand-in for the Baidu map SDK: the map view. It draws the map plainly: the land colour (of the
// custom style when one is on), the tile grid, the overlays in the order they were added, the
// info window's view above its point, and the centre and zoom in a corner. Dragging pans the map
// while the gestures are on.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

public class MapView extends FrameLayout {
    private static final int LAND = 0xfff5f3f0;

    private final BaiduMap map = new BaiduMap(this);
    private int styleLand = LAND;
    private boolean styleEnabled;
    private float lastX, lastY;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        // The real SDK needs SDKInitializer.initialize before a MapView is made, but this stub
        // needs no setup; each new map view resets the context that fromResource decodes drawables
        // with.
        BitmapDescriptorFactory.sContext = context.getApplicationContext();
    }

    public BaiduMap getMap() {
        return map;
    }

    /** A style file: a JSON array of {featureType, stylers: {color}}; the "land" colour is drawn. */
    public void setMapCustomStylePath(String path) {
        try {
            JSONArray styles = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < styles.length(); i++) {
                JSONObject style = styles.getJSONObject(i);
                if ("land".equals(style.optString("featureType"))) {
                    styleLand = Color.parseColor(style.getJSONObject("stylers").getString("color"));
                }
            }
        } catch (Exception e) {
            styleLand = LAND;
        }
        invalidate();
    }

    public void setMapCustomStyleEnable(boolean enable) {
        styleEnabled = enable;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null) {
            View child = window.view;
            PointF point = map.toScreen(window.position);
            int x = Math.round(point.x - child.getMeasuredWidth() / 2f);
            int y = Math.round(point.y + window.yOffset - child.getMeasuredHeight());
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int land = styleEnabled ? styleLand : LAND;
        canvas.drawColor(land);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x22000000);
        float size = map.tileSize((int) Math.floor(map.getMapStatus().zoom));
        for (float x = map.screenXOfWorld(0) % size; x < getWidth(); x += size) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = map.screenYOfWorld(0) % size; y < getHeight(); y += size) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Overlay overlay : new ArrayList<>(map.overlays)) {
            overlay.options.draw(canvas, map);
        }
        MapStatus status = map.getMapStatus();
        paint.setColor(Color.luminance(land) < 0.5f ? Color.WHITE : 0xff333333);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f z%.1f", status.target.latitude, status.target.longitude, status.zoom),
                4, getHeight() - 6, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!map.getUiSettings().isScrollGesturesEnabled()) {
            return false;
        }
        // Every move pans by the first pointer's step since the last event; the real map also
        // zooms and rotates with two-finger gestures, which this stub does not.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            map.scrollBy(event.getX() - lastX, event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
