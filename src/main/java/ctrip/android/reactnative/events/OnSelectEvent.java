package ctrip.android.reactnative.events;

/**
 * Tells the list's JS side that a cell was tapped. The manager exports no name for it, so it
 * goes out as React Native's built-in bubbling "topSelect", which JS receives as onSelect.
 */
public class OnSelectEvent extends NoDataEvent<OnSelectEvent> {

    public static final String EVENT_NAME = "topSelect";

    public OnSelectEvent(int viewId) {
        super(viewId, EVENT_NAME);
    }
}
