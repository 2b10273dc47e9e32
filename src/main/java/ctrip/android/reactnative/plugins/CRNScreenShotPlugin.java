/*
 * Turns screenshot requests from React Native into CaptureScreenEvents on CtripEventBus and
 * answers each one when a matching ScreenShotEvent comes back. Each request gets a random UUID
 * that keys its callback in mCallbackMap. The reply event carries the same id, so onEvent can find
 * the right callback.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.events.CaptureScreenEvent;
import ctrip.android.reactnative.events.ScreenShotEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

public class CRNScreenShotPlugin implements CRNPlugin {
    /**
     * Pending callbacks keyed by request id; the capture methods add entries, and onEvent reads
     * them.
     */
    Map<String, Callback> mCallbackMap = new HashMap<>();
    @Override
    public String getPluginName() {
        // Registration with the event bus happens when the name is requested, so onEvent receives
        // events only after getPluginName has been called.
        CtripEventBus.register(this);
        return "ScreenShot";
    }

    @CRNPluginMethod("captureScreenShot")
    public void captureScreenShot(Activity activity, String function, ReadableMap param, Callback callback) {
        CaptureScreenEvent event = new CaptureScreenEvent();
        event.mCallbackId = UUID.randomUUID().toString();
        event.mFunction = function;
        mCallbackMap.put(event.mCallbackId, callback);
        CtripEventBus.post(event);
    }

    @CRNPluginMethod("captureLongScroolView")
    public void captureLongScroolView(Activity activity, String function, ReadableMap param, Callback callback) {
        CaptureScreenEvent event = new CaptureScreenEvent();
        event.mCallbackId = UUID.randomUUID().toString();
        event.mFunction = function;
        // Both requests post the same event type, and mLongShot marks the long scroll capture.
        event.mLongShot = true;
        mCallbackMap.put(event.mCallbackId, callback);
        CtripEventBus.post(event);
    }

    @Subscribe
    public void onEvent(ScreenShotEvent event) {
        // Events without an id, or arriving when no request is pending or the id is unknown, are
        // ignored; the image data is passed on as the string the event holds.
        if (event != null && mCallbackMap != null && !mCallbackMap.isEmpty() && !TextUtils.isEmpty(event.mCallbackId)) {
            if (mCallbackMap.get(event.mCallbackId) != null) {
                WritableNativeMap resultMap = new WritableNativeMap();
                resultMap.putString("imageData", event.mImageData);
                CRNPluginManager.gotoCallback(mCallbackMap.get(event.mCallbackId), CRNPluginManager.buildSuccessMap(event.mFunction), resultMap);
            }
        }
    }
}
