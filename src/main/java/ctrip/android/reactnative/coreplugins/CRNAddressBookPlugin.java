/*
 * Lets JS pick a phone contact through an asynchronous round trip keyed by a generated event id.
 * doSelectContact stores the JS callback under that id. It then either asks a CRN activity to
 * fetch the contact or, when the foreground activity is not a CRN one, posts DoChooseContactEvent
 * on the event bus. The chosen contact comes back as OnChooseContactEvent, which onEvent handles
 * on the main thread by resolving the stored callback and dropping it. The plugin subscribes to
 * the bus when getPluginName is called, so replies arrive only after that call.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.plugin.H5BusinessPlugin;
import ctrip.base.component.CtripBaseApplication;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.event.DoChooseContactEvent;
import ctrip.crn.event.OnChooseContactEvent;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CRNAddressBookPlugin implements CRNPlugin {

    /**
     * Pending JS callbacks keyed by event id; each entry lives from the request until its reply
     * event.
     */
    private Map<String, Callback> readContactCallbacks = new HashMap<>();

    @Override
    public String getPluginName() {
        CtripEventBus.register(this);
        return "AddressBook";
    }



    /**
     * 选择通讯录
     *
     * @param activity
     * @param functionName
     * @param requestData
     * @param callback
     */
    @CRNPluginMethod("selectContact")
    private void doSelectContact(Activity activity, String functionName, ReadableMap requestData, Callback callback) {
        // The id is the prefix followed by the current millisecond count; it travels with the
        // request so the reply can find its callback.
        String eventID = "CRNAddressBookPlugin_" + System.currentTimeMillis();
        //兼容native和crn混用的情况
        Activity currentActivity = CtripBaseApplication.getInstance().getCurrentActivity();
        // Stored for both paths: the fragment answering DoChooseContactEvent replies with this id.
        readContactCallbacks.put(eventID, callback);
        // The branch depends on the foreground activity, not the one passed in. When both are CRN
        // activities the passed one handles the request; otherwise the foreground one does.
        if (currentActivity instanceof CRNBaseActivity) {
            if (activity instanceof CRNBaseActivity) {
                ((CRNBaseActivity) activity).doGetContact(eventID);
            } else {
                ((CRNBaseActivity) CtripBaseApplication.getInstance().getCurrentActivity()).doGetContact(eventID);
            }
        } else {
            DoChooseContactEvent event = new DoChooseContactEvent();
            event.id = eventID;
            CtripEventBus.post(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnChooseContactEvent event) {
        WritableNativeMap data = null;
        if (event.success) {
            // On success the contact URI is turned into a JSON string, using the foreground
            // activity as context, and then into a map. On failure data stays null and JS receives
            // null data.
            String contactJson = H5BusinessPlugin.wrapContactJson(CtripBaseApplication.getInstance().getCurrentActivity(), event.contactUri);
            data = ReactNativeJson.convertJsonToMap(contactJson);
        }
        // The status argument is null here. The entry is removed after the call, so a later reply
        // with the same id finds no callback.
        CRNPluginManager.gotoCallback(readContactCallbacks.get(event.id), null, data);
        readContactCallbacks.remove(event.id);
    }

}
