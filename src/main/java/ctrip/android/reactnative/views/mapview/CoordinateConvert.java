/*
 * Converts points from the JS side into Baidu's bd09 coordinates before they reach the map. A
 * point's source system comes from its coordinateType, or is gcj02 when that is missing or empty.
 * CtripMapLatLng does the conversion itself, and arrays keep their order and length.
 */
package ctrip.android.reactnative.views.mapview;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.baidumap.CtripMapLatLng;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.List;

/**
 * The map is handed bd09 points only. Points from JS are gcj02 unless they name their
 * coordinateType, as MapImageOverlayManager reads them.
 */
public class CoordinateConvert {
    /**
     * A LatLng carries no type, so it is always treated as gcj02.
     */
    public static LatLng convertLatLngToBD09(LatLng latLng) {
        return convert(latLng.latitude, latLng.longitude, "gcj02");
    }

    /** A JS point {latitude, longitude, coordinateType?}. */
    public static LatLng convertLatLngToBD09(ReadableMap point) {
        String coordinateType = "gcj02";
        // An empty coordinateType counts as missing, so {coordinateType: ""} is read as gcj02.
        if (point.hasKey("coordinateType") && !TextUtils.isEmpty(point.getString("coordinateType"))) {
            coordinateType = point.getString("coordinateType");
        }
        // latitude and longitude must both be present, since getDouble throws on a missing key.
        return convert(point.getDouble("latitude"), point.getDouble("longitude"), coordinateType);
    }

    public static List<LatLng> convertLatLngsToBD09(ReadableArray points) {
        // An empty array gives an empty list; every entry must be a map.
        List<LatLng> result = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            result.add(convertLatLngToBD09(points.getMap(i)));
        }
        return result;
    }

    private static LatLng convert(double latitude, double longitude, String coordinateType) {
        CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
        ctripMapLatLng.setLatLngPoint(latitude, longitude);
        // The type name becomes CtripMapLatLng's type; the point is then converted to BD09 and
        // read back into a new Baidu LatLng.
        ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinateType));
        ctripMapLatLng.convetTypeLatLng(GeoType.BD09);
        return new LatLng(ctripMapLatLng.getLatitude(), ctripMapLatLng.getLongitude());
    }
}
