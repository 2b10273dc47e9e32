/*
 * Defines a React Native view event named onUrlClick that carries one URL string for the view with
 * the given tag. dispatch sends it to JS as {url: string}.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnUrlClickEvent extends Event<OnUrlClickEvent> {

    public static final String EVENT_NAME = "onUrlClick";

    private String url;

    public OnUrlClickEvent(int viewId, String url) {
        super(viewId);
        this.url = url;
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
        // The string is placed under the key url, which JS handlers read from the event payload.
        eventData.putString("url", url);
        return eventData;
    }
}
