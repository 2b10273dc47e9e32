/*
 * Registers AirMapCallout under the JS name "AIRMapCallout". Its one prop, tooltip, is written
 * straight into the view's public field, and no redraw follows.
 */
package ctrip.android.reactnative.views.mapview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/** JS AIRMapCallout: the callout of the marker it is a child of. */
public class AirMapCalloutManager extends ViewGroupManager<AirMapCallout> {
    @Override
    public String getName() {
        return "AIRMapCallout";
    }

    @Override
    protected AirMapCallout createViewInstance(ThemedReactContext context) {
        return new AirMapCallout(context);
    }

    /**
     * When JS removes the prop, it goes back to false.
     */
    @ReactProp(name = "tooltip", defaultBoolean = false)
    public void setTooltip(AirMapCallout view, boolean tooltip) {
        view.tooltip = tooltip;
    }
}
