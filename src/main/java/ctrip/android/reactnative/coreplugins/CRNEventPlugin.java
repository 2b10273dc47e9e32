/*
 * Bridges JavaScript to CtripEventCenter under plugin "Event": JS can register and unregister for
 * named events per activity, and can broadcast events with a JSON payload. Registered listeners
 * forward each received payload back to JS as a "crn_inner_event" event. The payload map carries
 * the originating eventName, so one JS-side channel receives every subscribed event and tells them
 * apart by that key. Each method first converts the bridge map to JSON and does nothing if that
 * yields null.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.crn.proxy.utils.ReactNativeJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send Event to JS
 */
public class CRNEventPlugin implements CRNPlugin {

    /**
     * The one event channel used for every forwarded notification. JS tells notifications apart by
     * the eventName field added to each payload.
     */
    private static final String EVENT_NAME = "crn_inner_event";

    @CRNPluginMethod("addEventListener")
    public void addEventListener(final Activity activity, final String name, ReadableMap data,
            final Callback callback) {
        JSONObject param = ReactNativeJson.convertMapToJson(data);
        if(param != null){
            String eventName;
            try {
                // A missing or non-string eventName is printed and becomes null. Registration
                // still goes ahead with that null name.
                eventName = (String) param.get("eventName");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                eventName = null;
            }
            // eventName is assigned in both the try and the catch, so it is not effectively final.
            // This final copy lets the anonymous callback tag each payload with the name it was
            // registered under.
            final String tempName = eventName;
            CtripEventCenter.getInstance().register(activity, tempName, new CtripEventCenter.OnInvokeResponseCallback() {
                @Override
                public void invokeResponseCallback(String tag, JSONObject info) {
                    WritableNativeMap map = ReactNativeJson.convertJsonToMap(info);
                    // This key overwrites any "eventName" entry already inside the received info.
                    map.putString("eventName", tempName);
                    callback.invokeEvent(EVENT_NAME, map);
                }
            });
        }
    }

    @CRNPluginMethod("removeEventListener")
    public void removeEventListener(final Activity activity, final String name, ReadableMap data,
            final Callback callback) {
        JSONObject param = ReactNativeJson.convertMapToJson(data);
        if(param != null){
            String eventName;
            try {
                eventName = (String) param.get("eventName");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                eventName = null;
            }
            // Unregistration uses the same activity and event-name pair that addEventListener
            // registered with.
            CtripEventCenter.getInstance().unregister(activity, eventName);
        }
    }

    @CRNPluginMethod("sendEvent")
    public void sendEvent(Activity activity, String name, ReadableMap data, Callback callback) {
        JSONObject params = ReactNativeJson.convertMapToJson(data);
        if(params != null){
            String eventName;
            try {
                eventName = (String) params.get("eventName");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                eventName = null;
            }
            JSONObject eventInfo;
            try {
                // eventInfo must be a nested JSON object. If it is absent or of any other type,
                // the event is sent with null info.
                eventInfo = (JSONObject) params.get("eventInfo");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                eventInfo = null;
            }
            CtripEventCenter.getInstance().sendMessage(eventName, eventInfo);
        }
    }

    @Override
    public String getPluginName() {
        return "Event";
    }

}
