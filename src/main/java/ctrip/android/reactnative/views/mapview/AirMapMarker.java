/*
 * Holds a pin's position, title, description, colour and optional callout child, and refreshes its
 * Baidu marker whenever one of them changes. The marker image is drawn at run time as a bitmap.
 * The callout lives in the map's info window: showCallout builds a window around the callout view,
 * or around a text view made from the title and description, and update and removeFromMap keep
 * that window in step with the marker.
 */
package ctrip.android.reactnative.views.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * A pin at a point. Its callout (an AirMapCallout child, else its title and description) opens
 * above it on showCallout.
 */
public class AirMapMarker extends AirMapFeature {
    private LatLng position;
    private String title;
    private String description;
    private int pinColor = Color.RED;
    private AirMapCallout callout;
    /** What this marker last put in the map's info window. */
    private View calloutWindow;

    public AirMapMarker(Context context) {
        super(context);
    }

    public void setCoordinate(LatLng position) {
        this.position = position;
        update();
    }

    public void setTitle(String title) {
        this.title = title;
        update();
    }

    public void setDescription(String description) {
        this.description = description;
        update();
    }

    public void setPinColor(int pinColor) {
        this.pinColor = pinColor;
        update();
    }

    public AirMapCallout getCalloutView() {
        return callout;
    }

    public void setCalloutView(AirMapCallout callout) {
        this.callout = callout;
        update();
    }

    @Override
    protected void update() {
        // Read before the base refresh runs, so a callout that was open before the change is
        // opened again afterwards with the new title, description, callout or position.
        boolean shown = isCalloutShown();
        super.update();
        if (shown) {
            showCallout();
        }
    }

    @Override
    protected Object addOverlay(BaiduMap map) {
        // With no coordinate yet, nothing is added and null is returned.
        if (position == null) {
            return null;
        }
        // The icon is a freshly drawn bitmap, so a changed pinColor shows the next time the marker
        // is added.
        return map.addOverlay(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(pin())));
    }

    @Override
    public void removeFromMap(BaiduMap map) {
        // The callout is hidden first so its info window does not stay on the map after the pin is
        // gone.
        hideCallout();
        super.removeFromMap(map);
    }

    public void showCallout() {
        View content = callout;
        // A text callout is made only when there is no callout child and the title is non-empty:
        // title "Gate" with description "Open" gives two lines, and with an empty description just
        // "Gate".
        if (content == null && !TextUtils.isEmpty(title)) {
            TextView text = new TextView(getContext());
            text.setTextColor(Color.BLACK);
            text.setText(TextUtils.isEmpty(description) ? title : title + "\n" + description);
            content = text;
        }
        // Nothing opens while the marker is off the map or there is nothing to show.
        if (getFeature() == null || content == null) {
            return;
        }
        // A view can have only one parent, so the callout is taken out of its previous window
        // before it goes into the new one; adding it otherwise throws IllegalStateException.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // the callout keeps the size React laid out for it (its params)
        FrameLayout window = new FrameLayout(getContext());
        window.addView(content);
        // A callout child gets the white rounded frame only when it sets tooltip; the text callout
        // always gets it.
        if (callout == null || callout.tooltip) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(2, Color.GRAY);
            background.setCornerRadius(dp(6));
            window.setBackground(background);
            window.setPadding(dp(8), dp(6), dp(8), dp(6));
        }
        // The negative offset of the pin's height, 36dp (108px at density 3), lifts the window so
        // it opens above the pin.
        map.showInfoWindow(new InfoWindow(window, position, -dp(36)));
        // Kept so that hideCallout and update can tell later whether this window is still the one
        // shown.
        calloutWindow = window;
    }

    /** Hides the callout if it is the one in the map's info window (another marker's may have replaced it). */
    public void hideCallout() {
        if (isCalloutShown()) {
            map.hideInfoWindow();
        }
        // Cleared even when another window is showing, so a later update does not reopen this
        // callout.
        calloutWindow = null;
    }

    private boolean isCalloutShown() {
        // A window that has been detached from its parent counts as not shown.
        return calloutWindow != null && calloutWindow.getParent() != null;
    }

    private int dp(float dp) {
        // Converts dp to whole pixels, rounding to the nearest: 6dp at density 1.5 gives 9, and
        // 36dp at 2.75 gives 99.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** A round-headed pin in the pin colour, its point at the bottom centre. */
    private Bitmap pin() {
        int width = dp(24), height = dp(36);
        // ARGB_8888 keeps everything outside the drawn shapes transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(pinColor);
        // At density 2 the bitmap is 48 by 72px and r is 24: the head circle covers y 0 to 48, and
        // the triangle runs from its tip at (24, 72) to a base at y 38.4 between x 7.2 and 40.8,
        // inside the circle. A white dot of radius 8 sits at the head's centre.
        float r = width / 2f;
        Path path = new Path();
        path.moveTo(r, height);
        path.lineTo(r * 0.3f, r * 1.6f);
        path.lineTo(r * 1.7f, r * 1.6f);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r / 3, paint);
        return bitmap;
    }
}
