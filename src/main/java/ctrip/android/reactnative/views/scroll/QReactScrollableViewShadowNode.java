/*
 * Holds the scroll position and sticky header indices on the layout side and sends them together
 * to the view manager. Each prop setter stores its value and marks the node updated.
 * onCollectExtraUpdates then wraps the current map and array in a QReactScrollableViewUpdate and
 * queues it against the node's react tag, where the manager's updateExtraData applies it.
 */
package ctrip.android.reactnative.views.scroll;

import android.support.annotation.Nullable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;

public class QReactScrollableViewShadowNode extends LayoutShadowNode {

  private ReadableArray mHeaderIndices;
  private WritableMap mScrollPosition;
  public QReactScrollableViewShadowNode() {
    super();
    mScrollPosition = Arguments.createMap();
    mHeaderIndices = Arguments.createArray();
  }

  @ReactProp(name = QReactScrollableViewManager.PROP_SCROLL_POSITION)
  public void setScrollPosition(@Nullable ReadableMap scroll) {
    // A null map fails this assertion before any field is touched.
    Assertions.assertNotNull(scroll,"ScrollableView setScrollPosition 接收到的参数是null， 联系 QRN 开发团队解决");
    if (mScrollPosition == null) {
      mScrollPosition = Arguments.createMap();
    }
    boolean hasNumericX = scroll.hasKey("x") && scroll.getType("x") == ReadableType.Number;
    boolean hasNumericY = scroll.hasKey("y") && scroll.getType("y") == ReadableType.Number;
    // If neither coordinate is a number, the previous position stays and no update is marked. For
    // example, {x: "10"} is ignored.
    if (!hasNumericX && !hasNumericY) {
      return;
    }
    // A new map, since the view may still read the one handed over by the last update.
    mScrollPosition = Arguments.createMap();
    // The new position is not merged with the old one: {y: 120} becomes x 0, y 120.
    if(hasNumericX) {
      double xValue = scroll.getDouble("x");
      mScrollPosition.putDouble("x", xValue);
    }else {
      mScrollPosition.putDouble("x", 0);
    }
    if(hasNumericY) {
      double yValue = scroll.getDouble("y");
      mScrollPosition.putDouble("y", yValue);
    }else {
      mScrollPosition.putDouble("y", 0);
    }
    markUpdated();
  }

  @ReactProp(name = QReactScrollableViewManager.PROP_STICKY_HEADER_INDICES)
  public void setStickyHeaderIndices(ReadableArray headerIndices) {
    // Null is replaced with an empty array, which clears the sticky headers on the view.
    mHeaderIndices = headerIndices == null ? Arguments.createArray() : headerIndices;
    markUpdated();
  }

  @Override
  public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    super.onCollectExtraUpdates(uiViewOperationQueue);
    // The current map and array are sent as they are, even if neither changed since the last
    // update.
    QReactScrollableViewUpdate update = new QReactScrollableViewUpdate(mScrollPosition,mHeaderIndices);
    uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), update);
  }
}
