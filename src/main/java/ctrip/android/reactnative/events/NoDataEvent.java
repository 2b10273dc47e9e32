package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * An event of one view that carries no data: its JS handler gets an empty map under its name.
 */
public abstract class NoDataEvent<T extends NoDataEvent<T>> extends Event<T> {

    private final String eventName;

    protected NoDataEvent(int viewId, String eventName) {
        super(viewId);
        this.eventName = eventName;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
