package ctrip.android.reactnative.events;

/**
 * Tells the list's JS handler that the user asked for more rows from the footer.
 */
public class OnLoadMoreEvent extends NoDataEvent<OnLoadMoreEvent> {

    public static final String EVENT_NAME = "onLoadMore";

    public OnLoadMoreEvent(int viewId) {
        super(viewId, EVENT_NAME);
    }
}
