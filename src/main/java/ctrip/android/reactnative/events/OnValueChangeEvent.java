/*
 * Defines a React Native view event named onValueChange that carries one integer position for the
 * view with the given tag. The position is fixed at construction, and dispatch sends it to JS as
 * {position: number}.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnValueChangeEvent extends Event<OnValueChangeEvent>{

    public static final String EVENT_NAME = "onValueChange";

    private final int mPosition;

    public OnValueChangeEvent(
            int viewId,
            int position) {
        super(viewId);
        mPosition = position;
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
        // The int reaches JS as a plain number under the key position.
        eventData.putInt("position",mPosition);
        return eventData;
    }
}
