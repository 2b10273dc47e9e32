/*
 * Bridges the app-wide CtripEventCenter to React Native under the plugin name "Event". Each method
 * converts the param map to JSON and reads "eventName" from it. addEventListener registers a
 * listener for that name against the given activity, removeEventListener unregisters the same
 * activity and name pair, and sendEvent publishes "eventInfo" under the name. Registered listeners
 * forward each delivered response to JS as an event through the registering call's callback. If
 * the JSON conversion returns null, every method returns without doing anything.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.crn.proxy.utils.ReactNativeJson;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNEventPlugin implements CRNPlugin {

    /**
     * Fixed JS event name on which every registered listener emits its responses, whatever event
     * center name it listens to.
     */
    private static final String EVENT_NAME = "crn_inner_event";

    @Override
    public String getPluginName() {
        return "Event";
    }

    @CRNPluginMethod(value = "addEventListener")
    public void addEventListener(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        JSONObject json = ReactNativeJson.convertMapToJson(param);
        if (json != null) {
            // A missing or non-string eventName is only printed, so ename stays null and is still
            // passed on to the event center.
            String ename = null;
            try {
                ename = (String) json.get("eventName");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
            // ename is reassigned in the try block, so a final copy is needed for the anonymous
            // listener to capture it.
            final String tempName = ename;
            CtripEventCenter.getInstance().register(activity, ename, new CtripEventCenter.OnInvokeResponseCallback() {
                @Override
                public void invokeResponseCallback(String eventName, JSONObject response) {
                    WritableNativeMap eventMap = ReactNativeJson.convertJsonToMap(response);
                    // The name used at registration, not the eventName handed to the listener, is
                    // written into the map, replacing any eventName key the response carried.
                    eventMap.putString("eventName", tempName);
                    callback.invokeEvent(EVENT_NAME, eventMap);
                }
            });
        }
    }

    @CRNPluginMethod(value = "removeEventListener")
    public void removeEventListener(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        JSONObject json = ReactNativeJson.convertMapToJson(param);
        if (json != null) {
            String ename = null;
            try {
                ename = (String) json.get("eventName");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
            CtripEventCenter.getInstance().unregister(activity, ename);

        }
    }

    @CRNPluginMethod(value = "sendEvent")
    public void sendEvent(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        JSONObject json = ReactNativeJson.convertMapToJson(param);
        if (json != null) {
            // As in addEventListener, a bad or missing eventName leaves ename null and the send
            // still goes ahead.
            String ename = null;
            try {
                ename = (String) json.get("eventName");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
            JSONObject edata = null;
            try {
                // eventInfo must be a JSON object; any other type, or no key at all, leaves edata
                // null and the event is sent without data.
                edata = (JSONObject) json.get("eventInfo");
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
            CtripEventCenter.getInstance().sendMessage(ename, edata);
        }
    }
}
