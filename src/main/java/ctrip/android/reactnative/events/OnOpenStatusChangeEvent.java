/*
 * Defines a React Native view event named onOpenStatusChange that carries one boolean for the view
 * with the given tag. dispatch builds the payload map and hands it to the JS event emitter.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnOpenStatusChangeEvent extends Event<OnOpenStatusChangeEvent> {

    public static final String EVENT_NAME = "onOpenStatusChange";

    private boolean isOpen;

    public OnOpenStatusChangeEvent(int viewId, boolean isOpen) {
        super(viewId);
        this.isOpen = isOpen;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // The flag reaches JS as a boolean under isOpen, so listeners read
        // event.nativeEvent.isOpen.
        eventData.putBoolean("isOpen", isOpen);
        return eventData;
    }
}
