/*
 * Turns the JS polygon props into AirMapPolygon calls. Coordinates are converted to bd09 point by
 * point and colours are passed through unchanged. The stroke width is scaled from dp to pixels
 * with a screen density read once, when the manager is built.
 */
package ctrip.android.reactnative.views.mapview;

import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/** JS AIRMapPolygon: a filled shape on the map; widths in dp. */
public class AirMapPolygonManager extends ViewGroupManager<AirMapPolygon> {
    private final float density;

    public AirMapPolygonManager(ReactApplicationContext context) {
        // Read once from the application context; a later density change is not seen by this
        // manager.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public String getName() {
        return "AIRMapPolygon";
    }

    @Override
    protected AirMapPolygon createViewInstance(ThemedReactContext context) {
        return new AirMapPolygon(context);
    }

    @ReactProp(name = "coordinates")
    public void setCoordinates(AirMapPolygon view, ReadableArray coordinates) {
        // A null array clears the points, so addOverlay then adds nothing.
        view.setCoordinates(coordinates == null ? null : CoordinateConvert.convertLatLngsToBD09(coordinates));
    }

    @ReactProp(name = "strokeWidth", defaultFloat = 1f)
    public void setStrokeWidth(AirMapPolygon view, float width) {
        // Converts dp to pixels: a width of 2 at density 3 gives 6.0, which the polygon rounds to
        // 6px.
        view.setStrokeWidth(density * width);
    }

    @ReactProp(name = "fillColor", defaultInt = Color.RED, customType = "Color")
    public void setFillColor(AirMapPolygon view, int color) {
        view.setFillColor(color);
    }

    @ReactProp(name = "strokeColor", defaultInt = Color.RED, customType = "Color")
    public void setStrokeColor(AirMapPolygon view, int color) {
        view.setStrokeColor(color);
    }
}
