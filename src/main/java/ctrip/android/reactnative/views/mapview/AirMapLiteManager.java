/*
 * Registers a map variant built by the parent manager whose map then has every touch gesture
 * switched off, so users cannot pan, zoom or rotate it by hand.
 */
package ctrip.android.reactnative.views.mapview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

/** JS AIRMapLite: the map as a still picture, its gestures off. */
public class AirMapLiteManager extends AirMapManager {
    public AirMapLiteManager(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AIRMapLite";
    }

    @Override
    protected AirMapView createViewInstance(ThemedReactContext context) {
        AirMapView view = super.createViewInstance(context);
        // The lock is applied through the view's public map field before the view is handed back
        // to React.
        view.map.getUiSettings().setAllGesturesEnabled(false);
        return view;
    }
}
