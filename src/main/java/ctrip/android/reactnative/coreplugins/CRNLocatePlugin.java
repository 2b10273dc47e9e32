/*
 * Runs a location request for JavaScript under plugin "Location" and reports the result at a
 * detail level the caller picks. locate normalizes the timeout, then starts CTLocationManager with
 * a listener whose callbacks report stages: coordinates, geo address and city. Each stage adds its
 * part to one shared JSON object. The stage matching locateLevel sends that accumulated object to
 * JS, and a failure sends a failed map with whatever parts were gathered so far. The answered flag
 * makes sure the JS callback is invoked at most once.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNLocatePlugin implements CRNPlugin {

    /**
     * Keys under which each stage stores its result in the shared dataJson.
     */
    private static final String CTRIP_CITY = "ctripCity";
    private static final String ADDRESS = "address";
    private static final String COORDINATE = "coordinate";

    /**
     * locateLevel picks the stage that answers: 0 waits for the city, 1 for the geo address, 2 for
     * coordinates only. timeout is given in seconds.
     */
    public static class LocateParams {
        public int locateLevel = 0;
        public int timeout = 0;
        public boolean isForceLocate = false;
    }

    @CRNPluginMethod("locate")
    public void locate(final Activity activity, String name, ReadableMap data,
            final Callback callback) {
        final LocateParams params = ReactNativeJson.convertToPOJO(data, LocateParams.class);
        // Timeouts of 1 or less, of 60 or more, or left absent (default 0) become 15 seconds. For
        // example, 30 stays 30 and becomes 30000 ms, while 0 becomes 15000 ms.
        if (params.timeout <= 1 || params.timeout >= 60) {
            params.timeout = 15;
        }
        // The location manager is given milliseconds, so the seconds value is scaled here.
        params.timeout = params.timeout * 1000;
        final int locateLevel = params.locateLevel;
        // Shared across all listener callbacks, so an answer at a later stage includes earlier
        // results. For example, at level 0 the reply can carry coordinate, address and ctripCity
        // together.
        final JSONObject dataJson = new JSONObject();
        CTLocationManager.getInstance().startLocating(params.timeout, !params.isForceLocate,
                new CTLocationListener() {
                    // A JS callback may be invoked only once: a failure after the answering stage
                    // is not sent.
                    private boolean answered = false;

                    @Override
                    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                        // Coordinates are stored even when another level will answer, so later
                        // stages send them along.
                        JSONObject jsonCoordinate = new JSONObject();
                        try {
                            jsonCoordinate.put("longitude", coordinate.longitude);
                            jsonCoordinate.put("latitude", coordinate.latitude);
                            dataJson.put(COORDINATE, jsonCoordinate);
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }
                        if (locateLevel == 2 && !answered) {
                            // 定位精度级别：只需坐标
                            answered = true;
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                    @Override
                    public void onGeoAddressSuccess(CTGeoAddress address) {
                        try {
                            dataJson.put(ADDRESS, address.toJSONObjectForHybrid());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }
                        if (locateLevel == 1 && !answered) {
                            answered = true;
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                    @Override
                    public void onLocationCtripCity(CTCtripCity currentCity) {
                        try {
                            dataJson.put(CTRIP_CITY, currentCity.toJSONObject());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }
                        if (locateLevel == 0 && !answered) {
                            answered = true;
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                    @Override
                    public void onLocationFail(final CTLocation.CTLocationFailType failType) {
                        String failMessage = "定位失败";

                        // Each listed failure type maps to a message prefixed with its negative
                        // code. An unlisted type keeps the generic message.
                        switch (failType) {
                            case CTLocationFailTypeNotEnabled:
                                failMessage = "(-201)定位未开启";
                                break;

                            case CTLocationFailTypeCoordinate:
                                failMessage = "(-202)获取经纬度失败";
                                break;

                            case CTLocationFailTypeGeoAddress:
                                failMessage = "(-204)逆地址解析失败";
                                break;

                            case CTLocationFailTypeTimeout:
                                failMessage = "(-203)定位超时";
                                break;

                            case CTLocationFailTypeCtripCity:
                                failMessage = "(-205)获取Ctrip城市信息失败";
                                break;

                        }
                        // Once the requested level has answered successfully, later failures are
                        // dropped, for example a geo address failure at level 2.
                        if (!answered) {
                            answered = true;
                            invokeCallback(false, callback, failMessage, dataJson);
                        }
                    }
                }, true);
    }

    /**
     * 通过回调返回定位结果或失败信息
     */
    private void invokeCallback(boolean success, Callback callback, String errorMessage,
            JSONObject dataJson) {
        // Both success and failure send the gathered data as the second argument, under an empty
        // name. If the JSON cannot be converted, only a failed map is sent, even on a success
        // path.
        WritableNativeMap map = ReactNativeJson.convertJsonToMap(dataJson);
        if (map != null) {
            CRNPluginManager
                    .gotoCallback(callback, success ? CRNPluginManager.buildSuccessMap("")
                            : CRNPluginManager.buildFailedMap("", errorMessage), map);
        } else {
            callback.invoke(CRNPluginManager.buildFailedMap("", "Error when generate json"));
        }
    }

    @Override
    public String getPluginName() {
        return "Location";
    }

}
