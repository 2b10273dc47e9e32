/*
 * Defines a React Native view event named onTextLayout that reports a width and a height for the
 * view with the given tag. The sizes are converted from pixels using the application's screen
 * density at dispatch time.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import ctrip.foundation.FoundationContextHolder;

public class OnTextLayoutEvent extends Event<OnTextLayoutEvent> {

    public static final String EVENT_NAME = "onTextLayout";

    private float width;
    private float height;

    /**
     * Takes integer pixel sizes and stores them as floats so the later division keeps its
     * fraction.
     */
    public OnTextLayoutEvent(int viewId,int width,int height) {
        super(viewId);
        this.width = width;
        this.height = height;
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
        // Density is read when the event is serialized, not when it is built. For example, width
        // 300 at density 2.0 is sent as 150.0 and height 45 at density 3.0 as 15.0.
        float density = FoundationContextHolder.getApplication().getResources().getDisplayMetrics().density;
        eventData.putDouble("width",width/density);
        eventData.putDouble("height",height/density);
        return eventData;
    }
}
