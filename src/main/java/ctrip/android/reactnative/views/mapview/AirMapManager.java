/*
 * Exposes the map view to React: it builds an AirMapView, passes the region prop on to it, and
 * sends every child operation through the view's feature list instead of its plain view children,
 * so React's child indices match that list. Children that are map shapes are placed on the map,
 * and any other child is shown as a view.
 */
package ctrip.android.reactnative.views.mapview;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/** JS AIRMap: the map; its children are the map's features. */
public class AirMapManager extends ViewGroupManager<AirMapView> {
    /** The provider passes the page's context; the map needs none but its view's. */
    public AirMapManager(ReactApplicationContext context) {
    }

    @Override
    public String getName() {
        return "AIRMap";
    }

    @Override
    protected AirMapView createViewInstance(ThemedReactContext context) {
        return new AirMapView(context);
    }

    @ReactProp(name = "region")
    public void setRegion(AirMapView view, ReadableMap region) {
        // A null region leaves the camera where it is; it is not reset.
        if (region != null) {
            view.setRegion(region);
        }
    }

    @Override
    public void addView(AirMapView parent, View child, int index) {
        // React's index is an index into the feature list, which leaves out the inner MapView, so
        // the MapView at plain child 0 never shifts React's count.
        parent.addFeature(child, index);
    }

    @Override
    public int getChildCount(AirMapView view) {
        return view.getFeatureCount();
    }

    @Override
    public View getChildAt(AirMapView view, int index) {
        return view.getFeatureAt(index);
    }

    @Override
    public void removeViewAt(AirMapView parent, int index) {
        parent.removeFeatureAt(index);
    }
}
