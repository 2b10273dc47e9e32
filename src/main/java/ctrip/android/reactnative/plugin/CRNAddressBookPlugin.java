/*
 * Lets JavaScript pick a contact and get its details back asynchronously. selectContact files the
 * JS callback in readContactCallbacks under a token built from the current time and hands that
 * token to the current activity's doGetContact. The result arrives later as an
 * OnChooseContactEvent whose id is looked up in the same map. Event-bus registration happens in
 * getPluginName and is undone in onCatalystInstanceDestroy, which also clears the pending
 * callbacks, so the map is state shared between the request path and the event path.
 */
package ctrip.android.reactnative.plugin;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.android.view.h5.plugin.H5BusinessPlugin;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNAddressBookPlugin extends CRNPlugin {

    /**
     * Pending selectContact callbacks keyed by token; an entry lives from doSelectContact until
     * onEvent answers it or the React instance is destroyed.
     */
    private Map<String, Callback> readContactCallbacks = new HashMap<>();

    public CRNAddressBookPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        // Registration is a side effect of each call to this method, and it is what makes onEvent
        // receive choose events.
        CtripEventBus.register(this);
        return "AddressBook";
    }

    @Override
    public void callFunction(String methodName, ReadableMap jsonObject, Callback jsCallback) {
        if (isFunctionMatch(methodName, "selectContact")) {
            doSelectContact(jsCallback);
        }
    }

    private void doSelectContact(Callback jsCallback){
        // The picker is only started from a CRNBaseActivity; for any other current activity
        // nothing is stored and the callback is never invoked.
        if (CtripBaseApplication.getInstance().getCurrentActivity() instanceof CRNBaseActivity) {

            String token =  "CRNAddressBookPlugin_"+ System.currentTimeMillis();

            readContactCallbacks.put(token, jsCallback);

            ((CRNBaseActivity) CtripBaseApplication.getInstance().getCurrentActivity()).doGetContact(token);

        }
    }

    public static class OnChooseContactEvent {
        public Uri contactUri;
        public String id;
        public boolean success;

        public OnChooseContactEvent() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    /**
     * Delivered on the main thread. The entry for event.id is answered and removed whether or not the
     * selection succeeded; a failed or cancelled pick sends a null result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnChooseContactEvent event) {
        WritableNativeMap contactMap = null;
        if(event.success){
            // Builds the contact JSON from the chosen URI, using whichever activity is current
            // when the event arrives.
            JSONObject contactJson = H5BusinessPlugin.wrapContactJson(CtripBaseApplication.getInstance().getCurrentActivity(), event.contactUri);
            try {
                contactMap = ReactNativeJson.convertJsonToMap(contactJson);
            } catch (JSONException e) {
                LogUtil.e("error when parse json");
            }
        }

        Callback callback = readContactCallbacks.get(event.id);
        // The first argument is null rather than a success map. If JSON conversion failed,
        // contactMap is null and is still passed back.
        invokeCallback(callback, null, contactMap);

        readContactCallbacks.remove(event.id);
    }


    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        CtripEventBus.unregister(this);
        readContactCallbacks.clear();
    }

}
