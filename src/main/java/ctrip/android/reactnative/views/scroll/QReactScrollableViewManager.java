/*
 * Registers the scroll container with React Native as RCTScrollableView and pairs it with its own
 * shadow node. Only removeClippedSubviews is set directly on the view. Scroll position and sticky
 * header indices are props of the shadow node, which packs them into a QReactScrollableViewUpdate.
 * That update reaches updateExtraData on the UI side, where it becomes a pixel scroll of the inner
 * layer and a new header list.
 */
package ctrip.android.reactnative.views.scroll;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class QReactScrollableViewManager extends ViewGroupManager<QReactScrollableView> {
  private static final String REACT_CLASS = "RCTScrollableView";
  public static final String PROP_SCROLL_POSITION = "scrollPosition";
  public static final String PROP_STICKY_HEADER_INDICES = "stickyHeaderIndices";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public Class<? extends LayoutShadowNode> getShadowNodeClass() {
    return QReactScrollableViewShadowNode.class;
  }

  @Override
  public QReactScrollableView createViewInstance(ThemedReactContext reactContext) {
    return new QReactScrollableView(reactContext);
  }

  @Override
  public QReactScrollableViewShadowNode createShadowNodeInstance() {
    return new QReactScrollableViewShadowNode();
  }

  @ReactProp(name = "removeClippedSubviews")
  public void setRemoveClippedSubviews(QReactScrollableView view, boolean value) {
    view.setRemoveClippedSubviews(value);
  }

  @Override
  public void addView(QReactScrollableView parent, View child, int index) {
    super.addView(parent, child, index);
  }

  @Override
  public void removeViewAt(QReactScrollableView parent, int index) {
    super.removeViewAt(parent, index);
  }

  @Override
  public void removeAllViews(QReactScrollableView parent) {
    super.removeAllViews(parent);
  }

  /**
   * Density-independent units become pixels, rounded half up by adding 0.5 before truncation. For
   * example, 10.3 at density 3 gives 30.9 px, then 31.4, then 31.
   */
  public void scrollTo(QReactScrollableView scrollView, double x, double y) {
    float newX = PixelUtil.toPixelFromDIP(x);
    float newY = PixelUtil.toPixelFromDIP(y);
    scrollView.scrollTo((int) (newX + 0.5f), (int) (newY + 0.5f));
  }

  public void setStickyHeaderIndices(QReactScrollableView scrollView, ReadableArray headerIndices) {
    // A null list becomes an empty array, so setHeads receives no indices and no header is
    // redrawn.
    if (headerIndices == null) {
      headerIndices = Arguments.createArray();
    }

    int[] indices = new int[headerIndices.size()];
    for (int i = 0; i < headerIndices.size(); ++i) {
      indices[i] = headerIndices.getInt(i);
    }
    // setHeads sorts this freshly built array in place.
    scrollView.setHeads(indices);
  }

  @Override
  public void updateExtraData(QReactScrollableView root, Object extraData) {
    // The cast holds because the shadow node's onCollectExtraUpdates queues only this type.
    QReactScrollableViewUpdate update = (QReactScrollableViewUpdate) extraData;

    // The shadow node writes x and y together and fills a missing one with 0. Every update carries
    // both the position and the headers, so the stored position is applied again even when only
    // the header indices changed.
    scrollTo(root, update.getScrollPosition().getDouble("x"), update.getScrollPosition().getDouble("y"));
    setStickyHeaderIndices(root, update.getHeaderIndices());
  }
}
