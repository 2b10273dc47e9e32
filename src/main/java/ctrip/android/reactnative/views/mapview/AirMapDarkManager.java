/*
 * Works as AirMapManager does but is registered as "AIRMapDark". Each map it creates gets the dark
 * custom style, set under the name "dark", before React Native receives the view.
 */
package ctrip.android.reactnative.views.mapview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

/** JS AIRMapDark: the map in the dark custom style. */
public class AirMapDarkManager extends AirMapManager {
    private static final String STYLE = "[{\"featureType\":\"land\",\"elementType\":\"geometry\",\"stylers\":{\"color\":\"#2b2b2b\"}}]";

    public AirMapDarkManager(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AIRMapDark";
    }

    @Override
    protected AirMapView createViewInstance(ThemedReactContext context) {
        // AirMapManager builds the view first and the style is added afterwards, so the view keeps
        // the base manager's setup as well as the style.
        AirMapView view = super.createViewInstance(context);
        view.setCustomStyle("dark", STYLE);
        return view;
    }
}
