/*
 * Wraps the Baidu MapView in a FrameLayout and keeps the React children in React's order. Children
 * that are AirMapFeatures are given the BaiduMap to place themselves on; any other child becomes a
 * real view over the map. setRegion fits the camera to a region given in JS coordinates, and
 * setCustomStyle switches the map to a style read from a file.
 */
package ctrip.android.reactnative.views.mapview;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The native view of the JS maps: a Baidu map view and its BaiduMap. React children that are
 * AirMapFeatures are put on the map; other children are shown above it.
 */
public class AirMapView extends FrameLayout {
    /**
     * Public so that managers such as the lite variant can reach the map's UI settings; fetched
     * once from the MapView.
     */
    public BaiduMap map;
    private final MapView mapView;
    /**
     * React's children in React's order; the MapView itself is not in this list, so React indices
     * map onto it directly.
     */
    private final List<View> features = new ArrayList<>();

    public AirMapView(ThemedReactContext context) {
        super(context);
        mapView = new MapView(context);
        // Added first, so views added later through addFeature are drawn over the map.
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = mapView.getMap();
    }

    public MapView getMapView() {
        return mapView;
    }

    /** Shows {latitude, longitude, latitudeDelta, longitudeDelta, coordinateType?}. */
    public void setRegion(ReadableMap region) {
        // Only the centre is converted to bd09; the deltas are then applied in degrees as given.
        LatLng center = CoordinateConvert.convertLatLngToBD09(region);
        // A missing delta counts as 0, so a region without deltas gives bounds that shrink to the
        // centre point.
        double latitudeDelta = region.hasKey("latitudeDelta") ? region.getDouble("latitudeDelta") : 0;
        double longitudeDelta = region.hasKey("longitudeDelta") ? region.getDouble("longitudeDelta") : 0;
        // Centre latitude 31.2 with latitudeDelta 0.1 gives a south edge of 31.15 and a north edge
        // of 31.25; longitude works the same way.
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(center.latitude - latitudeDelta / 2, center.longitude - longitudeDelta / 2))
                .include(new LatLng(center.latitude + latitudeDelta / 2, center.longitude + longitudeDelta / 2))
                .build();
        // The camera's centre and zoom are chosen to fit those bounds.
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
    }

    /** Turns on a custom map style, given as the SDK's style JSON, written to a file it reads. */
    public void setCustomStyle(String name, String styleJson) {
        // One cache file per style name, overwritten each time that style is set.
        File file = new File(getContext().getCacheDir(), "map_style_" + name + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(styleJson.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // If the file cannot be written, the style is not turned on and the map keeps its
            // current look.
            return;
        }
        // The path is set before the style is enabled, so this file is the one in place when
        // custom styling turns on.
        mapView.setMapCustomStylePath(file.getPath());
        mapView.setMapCustomStyleEnable(true);
    }

    public void addFeature(View child, int index) {
        // The index is React's; an out-of-range index throws IndexOutOfBoundsException.
        features.add(index, child);
        if (child instanceof AirMapFeature) {
            ((AirMapFeature) child).addToMap(map);
        } else {
            addView(child);
        }
    }

    public int getFeatureCount() {
        return features.size();
    }

    public View getFeatureAt(int index) {
        return features.get(index);
    }

    public void removeFeatureAt(int index) {
        // The list entry is removed first, so React's indices are right again before the child
        // leaves the map or the layout.
        View child = features.remove(index);
        if (child instanceof AirMapFeature) {
            ((AirMapFeature) child).removeFromMap(map);
        } else {
            removeView(child);
        }
    }
}
