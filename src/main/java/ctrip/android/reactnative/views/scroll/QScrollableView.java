/*
 * Adds an inner layer as its own child, sends addView(View, int) to that layer and scrolls the
 * layer instead of itself. The layer's first child serves as the list of items. After each normal
 * draw, it finds the first item whose bottom lies below the scroll offset, the last header index
 * at or before that item, and the header after it. It then draws the current header again at the
 * top, shifted up as the next header approaches. Header indices are item positions in that list,
 * set through setHeads.
 */
package ctrip.android.reactnative.views.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.MeasureSpecAssertions;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.Arrays;

public class QScrollableView extends FrameLayout {

  /**
   * This is the layer's first child, whose children are the positions used by header indices. It
   * is picked up during measuring.
   */
  protected ViewGroup mDirectChildContainer = null;
  protected ViewGroup mFixedLayer = null;
  /**
   * Sorted ascending by setHeads and null until the first call. The header lookups below rely on
   * this order.
   */
  private int mCurHeads[];
  private View mCurrentHeadView;
  private View mNextHeadView;
  public static final int INVALID_POSITION = -1;


  public QScrollableView(final Context context) {
    super(context);
    initFixLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Exact measure specs are required, because the size is taken straight from them.
    MeasureSpecAssertions.assertExplicitMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(
      MeasureSpec.getSize(widthMeasureSpec),
      MeasureSpec.getSize(heightMeasureSpec));
    mFixedLayer.measure(widthMeasureSpec, heightMeasureSpec);
    // This runs after the layer is measured and rereads the layer's child 0 while the container is
    // null or still empty.
    initDirectChild();
  }


  @Override
  protected void dispatchDraw(final Canvas canvas) {
    super.dispatchDraw(canvas);
    // The header is chosen after the children are drawn, so the redrawn copy paints over them.
    refreshHeadView();
    if (shouldRedrawHeaderView()) {
      redrawHeaderView(canvas);
    }

  }

  private void redrawHeaderView(final Canvas canvas) {
    int headViewHeight = mCurrentHeadView.getMeasuredHeight();
    int translateY = headViewHeight;
    if (mNextHeadView != null) {
      // The next header's top relative to the scroll offset decides the push. With header height
      // 100 and top 40, translateY is 40, so the canvas moves up 60 and only the lower 40 px of
      // the header show. A top of 0 or less, or of 100 or more, gives no shift.
      int top = mNextHeadView.getTop() - mFixedLayer.getScrollY();
      translateY = top > 0 && top < headViewHeight ? top : headViewHeight;
    }
    canvas.save();
    canvas.translate(0, translateY - headViewHeight);
    canvas.clipRect(0, 0, mCurrentHeadView.getMeasuredWidth(), headViewHeight);
    mCurrentHeadView.draw(canvas);
    canvas.restore();
  }

  private boolean shouldRedrawHeaderView() {
    boolean result = false;
    if (mCurrentHeadView != null) {
      View topView = null;
      if (mCurHeads != null && mCurHeads.length > 0) {
        topView = getChildByPosition(mCurHeads[0]);
      }
      if (mFixedLayer != null && topView != null) {
        // For a first header 50 tall, scrollY 30 returns false and scrollY 80 returns true. If the
        // first header view or the layer is unavailable, the header is always redrawn.
        result = mFixedLayer.getScrollY() > topView.getMeasuredHeight();
      } else {
        result = true;
      }
    }
    return result;
  }

  private void initDirectChild() {
    if (mDirectChildContainer == null || mDirectChildContainer.getChildCount() <= 0) {
      mDirectChildContainer = (ViewGroup) mFixedLayer.getChildAt(0);
    }
  }

  private void initFixLayout() {
    mFixedLayer = new ReactViewGroup(getContext());
    this.addView(mFixedLayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  @Override
  public void scrollTo(final int x, final int y) {
    if (mFixedLayer != null) {
      // Scrolling the layer leaves this view's own offset unchanged, so the redrawn header stays
      // in unscrolled coordinates at the top.
      mFixedLayer.scrollTo(x, y);
    }
  }

  public void setHeads(int[] curHeads) {
    Arrays.sort(curHeads);
    this.mCurHeads = curHeads;
    // invalidate leads to a new dispatchDraw, which picks headers from the new indices.
    invalidate();
  }

  public int getFirstVisiblePosition() {
    // Returns 0 before the container exists and INVALID_POSITION when no child's bottom lies below
    // the offset. With bottoms 100, 200, 300 and scrollY 150, it returns 1.
    int position = 0;
    if (mDirectChildContainer != null && mFixedLayer != null && mDirectChildContainer instanceof ViewGroup) {
      position = INVALID_POSITION;
      int childCount = mDirectChildContainer.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View childView = getChildByPosition(i);
        if (childView == null) {
          continue;
        }
        int bottom = childView.getBottom();
        int dy = bottom - mFixedLayer.getScrollY();
        if (dy > 0) {
          position = i;
          break;
        }
      }
    }
    return position;
  }

  /**
   * Returns the last header at or before the item. With heads [2, 5, 9], item 6 gives 5 and item 1
   * gives INVALID_POSITION.
   */
  public int getHeadPosition(int firstVisibleItem) {
    int position = INVALID_POSITION;
    if (mCurHeads != null && mCurHeads.length != 0) {
      if (mCurHeads[0] > firstVisibleItem) {
        return INVALID_POSITION;
      }
      for (int pos: mCurHeads) {
        if (pos > firstVisibleItem) {
          break;
        }
        position = pos;
      }
    }
    return position;
  }

  /**
   * Returns the header that follows in sorted order. With [2, 5, 9], 5 gives 9, while 9 or a value
   * not in the list gives INVALID_POSITION.
   */
  public int getNextHeadPosition(int indexFor) {
    if (mCurHeads == null || mCurHeads.length == 0 || indexFor == INVALID_POSITION) {
      return INVALID_POSITION;
    }
    int nextHeadPosition = INVALID_POSITION;
    for (int i = 0; i < mCurHeads.length; i++) {
      if (mCurHeads[i] == indexFor) {
        if (i + 1 < mCurHeads.length) {
          nextHeadPosition = mCurHeads[i + 1];
        }
        break;
      }
    }
    return nextHeadPosition;
  }


  private View getChildByPosition(int childPosition) {
    if (mDirectChildContainer != null && mDirectChildContainer.getChildCount() > childPosition) {
      return mDirectChildContainer.getChildAt(childPosition);
    }
    return null;
  }

  private void refreshHeadView() {
    // Before initialization the previous header views are kept unchanged.
    if (hasScrollViewInit()) {
      int firstVisibleItem = getFirstVisiblePosition();
      int curPosition = getHeadPosition(firstVisibleItem);
      int nextPosition = getNextHeadPosition(curPosition);
      if (curPosition != INVALID_POSITION) {
        mCurrentHeadView = getChildByPosition(curPosition);
      } else {
        mCurrentHeadView = null;
      }
      if (nextPosition != INVALID_POSITION) {
        mNextHeadView = getChildByPosition(nextPosition);
      } else {
        mNextHeadView = null;
      }
    }
  }

  private boolean hasScrollViewInit() {
    return mFixedLayer != null && mDirectChildContainer != null;
  }

  /**
   * 重写父类的 addView 方法，将 View 重定向到 mFixedLayer 上。
   *
   * @param child  要add 的 View
   * @param index  View的位置
   */
  @Override
  public void addView(final View child, final int index) {
    mFixedLayer.addView(child, index);
  }
}
