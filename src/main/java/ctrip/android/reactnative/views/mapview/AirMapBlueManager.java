/*
 * Works as AirMapManager does but is registered as "AIRMapBlue". Every map it creates gets the
 * blue custom style, set under the name "blue", before React Native receives the view.
 */
package ctrip.android.reactnative.views.mapview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

/** JS AIRMapBlue: the map in the blue custom style. */
public class AirMapBlueManager extends AirMapManager {
    private static final String STYLE = "[{\"featureType\":\"land\",\"elementType\":\"geometry\",\"stylers\":{\"color\":\"#0d2346\"}}]";

    public AirMapBlueManager(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AIRMapBlue";
    }

    @Override
    protected AirMapView createViewInstance(ThemedReactContext context) {
        AirMapView view = super.createViewInstance(context);
        view.setCustomStyle("blue", STYLE);
        return view;
    }
}
