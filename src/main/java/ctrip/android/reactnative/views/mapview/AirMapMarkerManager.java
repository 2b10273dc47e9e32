/*
 * Maps the JS marker's props and commands onto an AirMapMarker: the coordinate is converted to
 * bd09 before it is stored, colours arrive as ints, and the showCallout and hideCallout commands
 * call the marker directly. The marker's single React child slot holds its callout.
 */
package ctrip.android.reactnative.views.mapview;

import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

/** JS AIRMapMarker: a pin; its AIRMapCallout child is its callout. */
public class AirMapMarkerManager extends ViewGroupManager<AirMapMarker> {
    private static final int SHOW_CALLOUT = 1;
    private static final int HIDE_CALLOUT = 2;

    @Override
    public String getName() {
        return "AIRMapMarker";
    }

    @Override
    protected AirMapMarker createViewInstance(ThemedReactContext context) {
        return new AirMapMarker(context);
    }

    @ReactProp(name = "coordinate")
    public void setCoordinate(AirMapMarker view, ReadableMap coordinate) {
        // A null coordinate is ignored, so the pin keeps its last position.
        if (coordinate != null) {
            view.setCoordinate(CoordinateConvert.convertLatLngToBD09(coordinate));
        }
    }

    @ReactProp(name = "title")
    public void setTitle(AirMapMarker view, String title) {
        view.setTitle(title);
    }

    @ReactProp(name = "description")
    public void setDescription(AirMapMarker view, String description) {
        view.setDescription(description);
    }

    /**
     * When JS drops pinColor, React passes this default, so the pin goes back to red.
     */
    @ReactProp(name = "pinColor", defaultInt = Color.RED, customType = "Color")
    public void setPinColor(AirMapMarker view, int pinColor) {
        view.setPinColor(pinColor);
    }

    /** Its one child is its callout. */
    @Override
    public void addView(AirMapMarker parent, View child, int index) {
        // A child that is not an AirMapCallout fails the cast with ClassCastException. A second
        // callout replaces the first, and the index is ignored.
        parent.setCalloutView((AirMapCallout) child);
    }

    @Override
    public int getChildCount(AirMapMarker parent) {
        return parent.getCalloutView() == null ? 0 : 1;
    }

    @Override
    public View getChildAt(AirMapMarker parent, int index) {
        // The index is ignored: the single child is always the callout.
        return parent.getCalloutView();
    }

    @Override
    public void removeViewAt(AirMapMarker parent, int index) {
        // Clearing goes through setCalloutView, so the marker refreshes without its callout child.
        parent.setCalloutView(null);
    }

    @Override
    public @Nullable Map<String, Integer> getCommandsMap() {
        // JS looks up command names here; the ids 1 and 2 it gets back arrive in receiveCommand.
        return MapBuilder.of("showCallout", SHOW_CALLOUT, "hideCallout", HIDE_CALLOUT);
    }

    @Override
    public void receiveCommand(AirMapMarker view, int commandId, @Nullable ReadableArray args) {
        // Args are unused, and unknown ids do nothing.
        if (commandId == SHOW_CALLOUT) {
            view.showCallout();
        } else if (commandId == HIDE_CALLOUT) {
            view.hideCallout();
        }
    }
}
