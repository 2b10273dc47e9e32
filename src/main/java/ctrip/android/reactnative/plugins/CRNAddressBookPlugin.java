/*
 * Lets JavaScript pick a contact through the AddressBook plugin. selectContact stores the JS
 * callback under a generated id and asks the hosting CRN fragment to start contact selection. When
 * an OnChooseContactEvent with that id arrives on the main thread, onEvent builds the contact
 * result, calls the stored callback and forgets it.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.events.OnChooseContactEvent;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.plugin.H5BusinessPlugin;
import ctrip.base.component.CtripBaseApplication;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CRNAddressBookPlugin implements CRNPlugin {

    /**
     * Holds pending callbacks until their matching event arrives; onEvent removes each entry after
     * using it.
     */
    private Map<String, Callback> readContactCallbacks = new HashMap<>();

    @Override
    public String getPluginName() {
        // Event bus registration happens here, so getPluginName must be called before any
        // OnChooseContactEvent can reach onEvent.
        CtripEventBus.register(this);
        return "AddressBook";
    }

    @CRNPluginMethod("selectContact")
    private void doSelectContact(Activity activity, String method, ReadableMap param, Callback callback) {
        // The id is the class prefix plus the current millisecond. If two requests start in the
        // same millisecond, the second put replaces the first callback.
        String id = "CRNAddressBookPlugin_" + System.currentTimeMillis();
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        // When the activity has no CRN fragment, nothing is stored and the callback is never
        // called.
        if (fragment != null) {
            readContactCallbacks.put(id, callback);
            fragment.requestContanct(id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnChooseContactEvent event){
        // On failure, result is null and the callback still runs, with a null status and null
        // data.
        WritableNativeMap result = event.success ? ReactNativeJson.convertJsonToMap(
                H5BusinessPlugin.wrapContactJson(CtripBaseApplication.getInstance().getCurrentActivity(), event.contactUri)) : null;
        CRNPluginManager.gotoCallback(readContactCallbacks.get(event.id), null, result);
        readContactCallbacks.remove(event.id);
    }
}
