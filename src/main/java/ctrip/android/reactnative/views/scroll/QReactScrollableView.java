/*
 * Adds React Native clipped-subview support to the sticky-header scroll container. It keeps a
 * clipping rectangle, computed from this view while clipping is on, and passes each recompute on
 * to its first child.
 */
package ctrip.android.reactnative.views.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.uimanager.ReactClippingViewGroup;
import com.facebook.react.uimanager.ReactClippingViewGroupHelper;

public class QReactScrollableView extends QScrollableView implements ReactClippingViewGroup {
  @Nullable
  private Rect mClippingRect;
  private boolean mRemoveClippedSubviews;

  public QReactScrollableView(Context context) {
    super(context);
  }

  @Override
  public void setRemoveClippedSubviews(boolean removeClippedSubviews) {
    // The rectangle is created only the first time clipping is turned on. It is kept when clipping
    // is turned off, so turning it on again reuses it.
    if (removeClippedSubviews && mClippingRect == null) {
      mClippingRect = new Rect();
    }
    mRemoveClippedSubviews = removeClippedSubviews;
    updateClippingRect();
  }

  @Override
  public boolean getRemoveClippedSubviews() {
    return mRemoveClippedSubviews;
  }

  @Override
  public void updateClippingRect() {
    if (mRemoveClippedSubviews) {
      Assertions.assertNotNull(mClippingRect);
      ReactClippingViewGroupHelper.calculateClippingRect(this, mClippingRect);
      // Child 0 is the inner layer that the QScrollableView constructor adds, so nested clipping
      // groups are updated from that layer downward.
      View view = getChildAt(0);
      if (view instanceof ReactClippingViewGroup) {
        ((ReactClippingViewGroup) view).updateClippingRect();
      }
    }
  }

  @Override
  public void getClippingRect(Rect outClippingRect) {
    // This asserts that clipping has been turned on at least once, because until then the
    // rectangle does not exist.
    outClippingRect.set(Assertions.assertNotNull(mClippingRect));
  }
}
