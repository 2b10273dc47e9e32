package ctrip.android.reactnative.views.mapview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/** JS AIRMapUrlTile: a tile layer on the map. */
public class AirMapUrlTileManager extends ViewGroupManager<AirMapUrlTile> {
    /** The provider passes the page's context; the layer needs none but its view's. */
    public AirMapUrlTileManager(ReactApplicationContext context) {
    }

    @Override
    public String getName() {
        return "AIRMapUrlTile";
    }

    @Override
    protected AirMapUrlTile createViewInstance(ThemedReactContext context) {
        return new AirMapUrlTile(context);
    }

    @ReactProp(name = "urlTemplate")
    public void setUrlTemplate(AirMapUrlTile view, String urlTemplate) {
        view.setUrlTemplate(urlTemplate);
    }
}
