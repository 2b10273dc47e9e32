package ctrip.android.reactnative.events;

/**
 * Tells the list's JS handler that the user pulled it down to refresh.
 */
public class OnStartRefreshingEvent extends NoDataEvent<OnStartRefreshingEvent> {

    public static final String EVENT_NAME = "onPullDownToRefresh";

    public OnStartRefreshingEvent(int viewId) {
        super(viewId, EVENT_NAME);
    }
}
