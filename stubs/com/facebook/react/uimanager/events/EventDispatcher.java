// Stand-in for the React Native fork: delivers UI events to the page's JS (its RCTEventEmitter), on
// the UI thread, in the order they are dispatched.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UiThreadUtil;

public class EventDispatcher {
    private final ReactApplicationContext mReactContext;

    public EventDispatcher(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    public void dispatchEvent(final Event event) {
        if (UiThreadUtil.isOnUiThread()) {
            deliver(event);
        } else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Event event) {
        if (mReactContext.hasActiveCatalystInstance()) {
            event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
        }
        event.onDispose();
    }
}
