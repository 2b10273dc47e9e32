/*
 * Defines a React Native view event named onImgClick that carries one string for the view with the
 * given tag. dispatch delivers it to JS with the string under a single key.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnImageClickEvent extends Event<OnImageClickEvent> {

    public static final String EVENT_NAME = "onImgClick";

    private String imgeUrl;

    public OnImageClickEvent(int viewId, String imgeUrl) {
        super(viewId);
        this.imgeUrl = imgeUrl;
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
        // The key seen in JS is imageUrl, which is spelled differently from the field.
        eventData.putString("imageUrl",imgeUrl);
        return eventData;
    }
}
