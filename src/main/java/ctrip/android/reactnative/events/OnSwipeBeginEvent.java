package ctrip.android.reactnative.events;

/**
 * Tells the view's JS handler that the user started swiping the row open.
 */
public class OnSwipeBeginEvent extends NoDataEvent<OnSwipeBeginEvent> {

    public static final String EVENT_NAME = "onSwipeBegin";

    public OnSwipeBeginEvent(int viewId) {
        super(viewId, EVENT_NAME);
    }
}
