/*
 * Carries one scroll position map and one header index array from the shadow node to the manager's
 * updateExtraData. It holds only the two references it was given.
 */
package ctrip.android.reactnative.views.scroll;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

public class QReactScrollableViewUpdate {
    private ReadableArray mHeaderIndices;
    private WritableMap mScrollPosition;

    public QReactScrollableViewUpdate (WritableMap scrollPosition, ReadableArray headerIndices) {
        mScrollPosition = scrollPosition;
        mHeaderIndices = headerIndices;
    }

    public ReadableArray getHeaderIndices () {
        return mHeaderIndices;
    }

    public WritableMap getScrollPosition () {
        return mScrollPosition;
    }
}
