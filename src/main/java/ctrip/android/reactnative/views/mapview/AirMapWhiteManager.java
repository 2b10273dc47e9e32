/*
 * Builds the plain map through the parent manager, then gives it a custom style held in a constant
 * with one rule, which colours land geometry white. The style is written under the name "white".
 */
package ctrip.android.reactnative.views.mapview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

/** JS AIRMapWhite: the map in the white custom style. */
public class AirMapWhiteManager extends AirMapManager {
    private static final String STYLE = "[{\"featureType\":\"land\",\"elementType\":\"geometry\",\"stylers\":{\"color\":\"#ffffff\"}}]";

    public AirMapWhiteManager(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AIRMapWhite";
    }

    @Override
    protected AirMapView createViewInstance(ThemedReactContext context) {
        AirMapView view = super.createViewInstance(context);
        // Runs for each new view, so every white map writes the same cache file again.
        view.setCustomStyle("white", STYLE);
        return view;
    }
}
