package ctrip.android.reactnative.events;

/**
 * Tells the view's JS handler that the user let go of a row swipe.
 */
public class OnSwipeEndEvent extends NoDataEvent<OnSwipeEndEvent> {

    public static final String EVENT_NAME = "onSwipeEnd";

    public OnSwipeEndEvent(int viewId) {
        super(viewId, EVENT_NAME);
    }
}
