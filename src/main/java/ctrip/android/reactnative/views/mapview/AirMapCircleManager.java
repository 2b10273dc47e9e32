/*
 * Registers AirMapCircle as "AIRMapCircle" and turns its JS props into map values. The center map
 * is converted to a BD09 LatLng, and the stroke width is scaled from dp by the screen density.
 * Radius and colours pass through unchanged.
 */
package ctrip.android.reactnative.views.mapview;

import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/** JS AIRMapCircle: a circle on the map, radius in metres; widths in dp. */
public class AirMapCircleManager extends ViewGroupManager<AirMapCircle> {
    /**
     * Read once when the manager is built, so every circle it makes uses the density from that
     * time.
     */
    private final float density;

    public AirMapCircleManager(ReactApplicationContext context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public String getName() {
        return "AIRMapCircle";
    }

    @Override
    protected AirMapCircle createViewInstance(ThemedReactContext context) {
        return new AirMapCircle(context);
    }

    @ReactProp(name = "center")
    public void setCenter(AirMapCircle view, ReadableMap center) {
        // A null center is ignored, so removing the prop leaves the last center in place.
        if (center != null) {
            view.setCenter(CoordinateConvert.convertLatLngToBD09(center));
        }
    }

    @ReactProp(name = "radius", defaultDouble = 0)
    public void setRadius(AirMapCircle view, double radius) {
        view.setRadius(radius);
    }

    @ReactProp(name = "strokeWidth", defaultFloat = 1f)
    public void setStrokeWidth(AirMapCircle view, float width) {
        // For example, the default 1 dp at density 3 gives a 3 px stroke.
        view.setStrokeWidth(density * width);
    }

    @ReactProp(name = "fillColor", defaultInt = Color.RED, customType = "Color")
    public void setFillColor(AirMapCircle view, int color) {
        view.setFillColor(color);
    }

    @ReactProp(name = "strokeColor", defaultInt = Color.RED, customType = "Color")
    public void setStrokeColor(AirMapCircle view, int color) {
        view.setStrokeColor(color);
    }
}
