/*
 * Maps the JS polyline props onto an AirMapPolyline. Points are converted to bd09 and the colour
 * is passed on. The JS strokeWidth, given in dp, becomes pixels using a density read once in the
 * constructor.
 */
package ctrip.android.reactnative.views.mapview;

import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/** JS AIRMapPolyline: a line on the map; widths in dp. */
public class AirMapPolylineManager extends ViewGroupManager<AirMapPolyline> {
    private final float density;

    public AirMapPolylineManager(ReactApplicationContext context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public String getName() {
        return "AIRMapPolyline";
    }

    @Override
    protected AirMapPolyline createViewInstance(ThemedReactContext context) {
        return new AirMapPolyline(context);
    }

    @ReactProp(name = "coordinates")
    public void setCoordinates(AirMapPolyline view, ReadableArray coordinates) {
        // A null array clears the line's points, leaving fewer than two, so nothing is drawn.
        view.setCoordinates(coordinates == null ? null : CoordinateConvert.convertLatLngsToBD09(coordinates));
    }

    @ReactProp(name = "strokeWidth", defaultFloat = 1f)
    public void setStrokeWidth(AirMapPolyline view, float width) {
        // The JS prop strokeWidth goes to the view's setWidth: the default of 1dp at density 2.75
        // gives 2.75, which is drawn as 3px.
        view.setWidth(density * width);
    }

    @ReactProp(name = "strokeColor", defaultInt = Color.RED, customType = "Color")
    public void setStrokeColor(AirMapPolyline view, int color) {
        view.setColor(color);
    }
}
