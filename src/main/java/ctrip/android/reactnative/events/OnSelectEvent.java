package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Tells the list's JS side that a cell was tapped. The manager exports no name for it, so it
 * goes out as React Native's built-in bubbling "topSelect", which JS receives as onSelect.
 */
public class OnSelectEvent extends Event<OnSelectEvent> {

    public static final String EVENT_NAME = "topSelect";

    public OnSelectEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
