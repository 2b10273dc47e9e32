/*
 * Answers the JS "Location" plugin's locate call with one result built from several location
 * stages. The params become LocateParams, the timeout is clamped and converted to milliseconds,
 * and CTLocationManager.startLocating runs with a single listener. Each success stage adds its
 * part to a shared JSON object, and the stage chosen by locateLevel sends the callback with
 * everything gathered so far. A failure sends an error together with the same object.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位插件
 *
 */
public class CRNLocatePlugin extends CRNPlugin {
    /**
     * locateLevel picks which stage answers: 0 the Ctrip city, 1 the geo address, 2 the
     * coordinate. With any other value no success stage answers, so only a failure can reach JS.
     */
    public static class LocateParams{
        public int locateLevel = 0;
        public int timeout = 0;
        public boolean isForceLocate = false;

        public LocateParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
     }

    private static final String CTRIP_CITY     = "ctripCity";
    private static final String COORDINATE     = "coordinate";
    private static final String ADDRESS        = "address";

    public CRNLocatePlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }
    
    @Override
    public String getPluginName() {
        return "Location";
    }

    @Override
    public void callFunction(final String function, ReadableMap params,
            final Callback callback) {
        if (isFunctionMatch(function, "locate")){
            LocateParams locateParams = ReactNativeJson.convertToPOJO(params, LocateParams.class);
            onLocateCall(locateParams, callback);
        }
    }

    private void onLocateCall(LocateParams params, final Callback callback) {
        // 设置的定位时限
        if (params.timeout <= 1 || params.timeout >= 60) {
            params.timeout = 15;
        }
        params.timeout = params.timeout * 1000;
        // 参数没传的时候默认为0
        final int locateLevel = params.locateLevel;

        // Shared by every listener callback, so an answer carries the keys added by earlier
        // stages. A failure after, say, the city stage still sends the city data.
        final JSONObject dataJson = new JSONObject();
        // The force flag is passed inverted as startLocating's second argument.
        CTLocationManager.getInstance().startLocating(params.timeout,
                !params.isForceLocate, new CTLocationListener() {
                    // A JS callback may be invoked only once: a failure after the answering stage
                    // is not sent.
                    private boolean answered = false;

                    {
                        if (EncodeUtil.classVerify) {
                            System.out.println(ClassLoadVerifyPatch.class);
                        }
                    }

                    @Override
                    public void onLocationCtripCity(CTCtripCity ctripCity) {
                        try {
                            dataJson.put(CTRIP_CITY, ctripCity.toJSONObject());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }

                        // Level 0 answers as soon as the city arrives, with whatever earlier
                        // stages have already added.
                        if (locateLevel == 0 && !answered) {// call success
                            answered = true;
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                    @Override
                    public void onLocationFail(
                            CTLocation.CTLocationFailType failType) {

                        // A fail type not matched below keeps code -1 and the plain message.
                        // Matched types put their code in parentheses ahead of the text, so a
                        // timeout yields a message starting with (-203). Address failure is -204
                        // and city failure is -205.
                        int errorType = -1;
                        String errorMsg = "定位失败";
                        switch (failType) {
                            case CTLocationFailTypeNotEnabled:
                                errorType = -201;
                                errorMsg = "(" + errorType + ")" + "定位未开启";
                                break;
                            case CTLocationFailTypeCoordinate:
                                errorType = -202;
                                errorMsg = "(" + errorType + ")" + "获取经纬度失败";
                                break;
                            case CTLocationFailTypeTimeout:
                                errorType = -203;
                                errorMsg = "(" + errorType + ")" + "定位超时";
                                break;
                            case CTLocationFailTypeCtripCity:
                                errorType = -205;
                                errorMsg = "(" + errorType + ")"
                                        + "获取Ctrip城市信息失败";
                                break;
                            case CTLocationFailTypeGeoAddress:
                                errorType = -204;
                                errorMsg = "(" + errorType + ")" + "逆地址解析失败";
                                break;
                        }
                        if (!answered) {
                            answered = true;
                            invokeCallback(false, callback, errorMsg, dataJson);
                        }
                    }

                    @Override
                    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                        JSONObject coordinateJSON = new JSONObject();
                        try {
                            coordinateJSON
                                    .put("longitude", coordinate.longitude);
                            coordinateJSON.put("latitude", coordinate.latitude);
                            dataJson.put(COORDINATE, coordinateJSON);
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }

                        // Level 2 answers on the coordinate alone. Stages arriving after the
                        // answer still write into dataJson but are never sent.
                        if (locateLevel == 2 && !answered) {// call success
                            answered = true;
                            invokeCallback(true, callback, "", dataJson);
                        }

                    }

                    @Override
                    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                        JSONObject geoAddressJSON = new JSONObject();
                        try {
                            // The hybrid-format address replaces the empty JSONObject made above;
                            // if that conversion throws, no address key is added.
                            geoAddressJSON = geoAddress.toJSONObjectForHybrid();
                            dataJson.put(ADDRESS, geoAddressJSON);
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }

                        if (locateLevel == 1 && !answered) {// call success
                            answered = true;
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                }, true);
    }

    /**
     * Both the success and the failure maps are built with an empty function name. If converting
     * dataJson throws, JS gets only a failure map with a fixed message and no data argument.
     */
    private void invokeCallback(boolean success, Callback callback,
            String errorInfo, JSONObject dataJson) {
        if (null != callback) {
            try {
                callback.invoke(success ? buildSuccessMap("") : buildFailedMap("", errorInfo), ReactNativeJson.convertJsonToMap(dataJson));
            } catch (JSONException e) {
                LogUtil.e("error when generate json",e);
                callback.invoke(buildFailedMap("", "Error when generate json"));
            }
        }
    }
}
