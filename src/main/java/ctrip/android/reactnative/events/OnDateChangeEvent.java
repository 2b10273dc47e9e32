/*
 * Defines a React Native view event named onDateChange that carries one long value for the view
 * with the given tag. dispatch sends it to JS as {date: number}.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnDateChangeEvent extends Event<OnDateChangeEvent> {

    public static final String EVENT_NAME = "onDateChange";

    private long date;

    public OnDateChangeEvent(int viewId, long date) {
        super(viewId);
        this.date = date;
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
        // WritableMap has no long setter, so the value is widened to a double; integers up to 2^53
        // keep their exact value.
        eventData.putDouble("date", date);
        return eventData;
    }
}
