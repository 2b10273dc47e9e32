/*
 * Gives React Native location lookup and map navigation under the plugin name "Location". locate
 * starts a CTLocationManager request whose listener gathers coordinate, address and city stages
 * into one shared JSON object. It answers when the stage picked by locateLevel arrives, or on a
 * failure that comes before any answer. showMapNavigation reads start and destination from the
 * param map, works out an oversea or normal mode and the coordinate type, and opens a dialog for
 * choosing a map app. invokeCallback turns the gathered JSON into the bridge answer.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.map.CtripLatLng;
import ctrip.business.map.MapNavigationUtil;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNLocatePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Location";
    }

    @CRNPluginMethod(value = "locate")
    public void locate(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        LocateParams params = ReactNativeJson.convertToPOJO(param, LocateParams.class);
        // Without params, or if conversion yields null, the LocateParams defaults apply.
        if (params == null) {
            params = new LocateParams();
        }
        // 1:geoAddress 0:ctripCity
        if (params.timeout <= 1 || params.timeout >= 60) {
            params.timeout = 15;
        }
        final int timeout = params.timeout * 1000;
        final int locateLevel = params.locateLevel;
        // Each stage adds its part to this one object, so the answer also holds whatever earlier
        // stages stored, for example the coordinate when answering on the city stage.
        final JSONObject dataJson = new JSONObject();

        CTLocationManager.getInstance().startLocating(timeout, !params.isForceLocate, new CTLocationListener() {
            // A JS callback may be invoked only once: a failure after the answering stage is not
            // sent.
            private boolean answered = false;

            @Override
            public void onCoordinateSuccess(final CTCoordinate2D coordinate) {
                JSONObject coordinateJson = new JSONObject();
                try {
                    coordinateJson.put(COORDINATE_LONGITUDE, coordinate.longitude);
                    coordinateJson.put(COORDINATE_LATITUDE, coordinate.latitude);
                    dataJson.put(COORDINATE, coordinateJson);
                } catch (JSONException e) {
                    LogUtil.e("error when generate json", e);
                }
                // Level 2 answers on the coordinate, level 1 on the geo address and level 0 on the
                // Ctrip city; any other level never answers on success.
                if (locateLevel == 2) {
                    answered = true;
                    invokeCallback(true, callback, "", dataJson);
                }
            }

            @Override
            public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                JSONObject addressJson = new JSONObject();
                try {
                    // The address JSON replaces the empty object made above, and a JSON error only
                    // logs and leaves the address out.
                    addressJson = geoAddress.toJSONObjectForHybrid();
                    dataJson.put(ADDRESS, addressJson);
                } catch (JSONException e) {
                    LogUtil.e("error when generate json", e);
                }
                if (locateLevel == 1) {
                    answered = true;
                    invokeCallback(true, callback, "", dataJson);
                }
            }

            @Override
            public void onLocationCtripCity(CTCtripCity ctripCity) {
                try {
                    dataJson.put(CTRIP_CITY, ctripCity.toJSONObject());
                } catch (JSONException e) {
                    LogUtil.e("error when generate json", e);
                }
                if (locateLevel == 0) {
                    answered = true;
                    invokeCallback(true, callback, "", dataJson);
                }
            }

            @Override
            public void onLocationFail(final CTLocation.CTLocationFailType failType) {
                String msg;
                // Each failure type maps to a message carrying its code, -201 for location
                // disabled through -205 for the city lookup, with a generic message for any other
                // type.
                switch (failType) {
                    case CTLocationFailTypeNotEnabled:
                        msg = "(-201)定位未开启";
                        break;
                    case CTLocationFailTypeCoordinate:
                        msg = "(-202)获取经纬度失败";
                        break;
                    case CTLocationFailTypeTimeout:
                        msg = "(-203)定位超时";
                        break;
                    case CTLocationFailTypeGeoAddress:
                        msg = "(-204)逆地址解析失败";
                        break;
                    case CTLocationFailTypeCtripCity:
                        msg = "(-205)获取Ctrip城市信息失败";
                        break;
                    default:
                        msg = "定位失败";
                }
                // A failure that arrives after the chosen stage has answered is dropped, so JS
                // gets at most one answer from this listener.
                if (!answered) {
                    answered = true;
                    invokeCallback(false, callback, msg, dataJson);
                }
            }
        }, true);
    }

    @CRNPluginMethod(value = "showMapNavigation")
    public void showMapNavigation(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        try {
            if (param != null) {
                // getDouble and getString throw when a key is missing. The outer catch then
                // answers failure.
                double fromLatitude = param.getDouble("fromLatitude");
                double fromLongitude = param.getDouble("fromLongitude");
                String fromAddressTitle = param.getString("fromAddressTitle");

                double toLatitude = param.getDouble("toLatitude");
                double toLongitude = param.getDouble("toLongitude");
                String toAddressTitle = param.getString("toAddressTitle");
                // Without coordinateType, gcj02 is assumed; gcj02 maps to COMMON coordinates and
                // any other value to GPS.
                String coordinateType = "gcj02";
                if (param.hasKey("coordinateType")) {
                    coordinateType = param.getString("coordinateType");
                }
                String navigateMode = "driving";
                if (param.hasKey("navigateMode")) {
                    navigateMode = param.getString("navigateMode");
                }

                // Navigation is normal unless the destination lies in Taiwan or overseas; an error
                // in that check leaves it normal.
                int navigationType = MapNavigationUtil.NormalNav;
                try {
                    CTCoordinate2D outGPS = new CTCoordinate2D(toLongitude, toLatitude, 10);
                    navigationType = CTLocationUtil.isTaiwanLocation(outGPS) || CTLocationUtil.isOverseaLocation(outGPS) ? MapNavigationUtil.OverseaNav : navigationType;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                // The destination is stored as text under both the plain and the _google keys,
                // with the same values.
                bundle.putString("mGeoLatStr", String.valueOf(toLatitude));
                bundle.putString("mGeoLongStr", String.valueOf(toLongitude));
                bundle.putString("mGeoLatStr_google", String.valueOf(toLatitude));
                bundle.putString("mGeoLongStr_google", String.valueOf(toLongitude));

                MapNavigationUtil.getInstance(activity).popMapNavigationDialog(String.valueOf(fromLongitude), String.valueOf(fromLatitude),
                        fromAddressTitle, bundle, toAddressTitle, navigationType,
                        coordinateType.equals("gcj02") ? CtripLatLng.CTLatLngType.COMMON : CtripLatLng.CTLatLngType.GPS,
                        navigateMode, new MapNavigationUtil.OnMapSelectedCallback() {
                            @Override
                            public void selectedMapCallback(String selectMap) {
                                // A null selection, taken here to mean no map app was chosen,
                                // sends no answer.
                                if (null != selectMap) {
                                    WritableNativeMap resultMap = new WritableNativeMap();
                                    resultMap.putString("selectMap", selectMap);
                                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), resultMap);
                                }
                            }
                        });
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, exp.getMessage()));
        }
    }


    /**
     * The success and failure maps are built with an empty function name. If the JSON cannot be
     * converted, a failure map alone is sent even when isSuccess was true.
     */
    private void invokeCallback(boolean isSuccess, Callback callback, String failMsg, JSONObject json) {
        WritableNativeMap data = ReactNativeJson.convertJsonToMap(json);
        if (data != null) {
            if (isSuccess) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(""), data);
            } else {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("", failMsg), data);
            }
        } else {
            callback.invoke(new Object[]{CRNPluginManager.buildFailedMap("", "Error when generate json")});
        }
    }


    /**
     * Keys of the shared result JSON built in locate, one per stage, with longitude and latitude
     * nested under the coordinate key.
     */
    private static final String COORDINATE = "coordinate";

    private static final String COORDINATE_LONGITUDE = "longitude";
    private static final String COORDINATE_LATITUDE = "latitude";

    private static final String ADDRESS = "address";
    private static final String CTRIP_CITY = "ctripCity";

    public static class LocateParams{
        /**
         * Zero defaults mean a city-level answer and, through the range check in locate, a 15
         * second timeout.
         */
        public int locateLevel = 0;
        public int timeout = 0;
        public boolean isForceLocate = false;
    }
}
