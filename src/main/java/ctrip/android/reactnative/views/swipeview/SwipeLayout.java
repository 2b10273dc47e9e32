/*
 * Lets the top child of a row be dragged left to reveal a view pinned to the right edge, with
 * ViewDragHelper handling touch and settling. Drags are clamped between 0 and minus the revealed
 * view's width. A release, open or close settles the surface at one end, either animated frame by
 * frame through settler or moved at once. Each position change goes through dispatchSwipeEvent,
 * which stores the offset so layout passes keep it and turns it into start-open, open, start-close
 * and close callbacks. Nothing can be dragged until addDrag has set the revealed view.
 */
package ctrip.android.reactnative.views.swipeview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child (the surface) is dragged to the left to uncover the view given to
 * {@link #addDrag}, which sits at the right edge under it. Opens and closes by drag, fling or call,
 * with or without animation, and tells its listeners each step.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {
        Close, Middle, Open
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private View rightView;
    private boolean autoClose = true;
    private Status status = Status.Close;
    /**
     * Last offset of the surface; onLayout reapplies it because a layout pass puts children back
     * at their layout positions.
     */
    private int surfaceLeft;

    /**
     * Advances the settle animation by one frame and reposts itself until ViewDragHelper reports
     * it is done.
     */
    private final Runnable settler = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeLayout.this, this);
            }
        }
    };

    public SwipeLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be grabbed, and only once a revealed view has been set.
                return rightView != null && child == getSurfaceView();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                if (getParent() != null) {
                    // Stops a scrolling parent, such as a list, from taking over the gesture in
                    // the middle of a drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the surface between fully open (minus the drag distance) and closed (0);
                // with a 200 px view, a move to -250 stays at -200 and a move to 30 stays at 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dispatchSwipeEvent(left, top);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A copy is iterated, so a listener can add listeners without breaking the loop;
                // listeners hear the release before settling starts.
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                float minVelocity = dragHelper.getMinVelocity();
                // A fast fling left opens and a fast fling right closes; a slower release opens
                // only past half the distance, so with 200 px a release at -120 opens and one at
                // -80 closes.
                boolean open = xvel < -minVelocity || (xvel <= minVelocity && releasedChild.getLeft() < -getDragDistance() / 2);
                settle(open ? -getDragDistance() : 0, true);
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void addDrag(DragEdge dragEdge, View child) {
        // The edge argument is not read; the view is laid out at the right edge.
        rightView = child;
        requestLayout();
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void open(boolean smooth) {
        settle(-getDragDistance(), smooth);
    }

    public void close(boolean smooth) {
        settle(0, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        // Takes the larger of the laid-out and measured widths, so the distance is known once the
        // view is measured, even before it is laid out.
        return rightView == null ? 0 : Math.max(rightView.getWidth(), rightView.getMeasuredWidth());
    }

    private void settle(int left, boolean smooth) {
        View surface = getSurfaceView();
        // Nothing to move when there is no surface, no revealed view, or the only child is the
        // revealed view itself.
        if (surface == null || rightView == null || surface == rightView) {
            return;
        }
        if (smooth) {
            // smoothSlideViewTo returns true while motion remains, and settler then drives it;
            // each position reaches the listeners through onViewPositionChanged.
            if (dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
                ViewCompat.postOnAnimation(this, settler);
            }
        } else {
            // Stops any running animation first, so it cannot move the surface after the jump.
            dragHelper.abort();
            surface.offsetLeftAndRight(left - surface.getLeft());
            // A jump bypasses ViewDragHelper, so the event is dispatched here directly.
            dispatchSwipeEvent(left, surface.getTop());
        }
    }

    private void dispatchSwipeEvent(int left, int top) {
        surfaceLeft = left;
        // Closed only at exactly 0, open at or beyond minus the drag distance, and Middle anywhere
        // between.
        Status now = left == 0 ? Status.Close : (left <= -getDragDistance() ? Status.Open : Status.Middle);
        List<SwipeListener> copy = new ArrayList<>(listeners);
        for (SwipeListener listener : copy) {
            // Transitions compare against the status before this move, and status is updated only
            // after all listeners are called, so each sees the same callbacks; a jump from closed
            // straight to open gives onStartOpen, onUpdate, then onOpen.
            if (status == Status.Close && now != Status.Close) {
                listener.onStartOpen(this);
            } else if (status == Status.Open && now != Status.Open) {
                listener.onStartClose(this);
            }
            listener.onUpdate(this, left, top);
            if (now == Status.Open && status != Status.Open) {
                listener.onOpen(this);
            } else if (now == Status.Close && status != Status.Close) {
                listener.onClose(this);
            }
        }
        status = now;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (rightView != null) {
            int width = rightView.getMeasuredWidth();
            // Pinned to the top right at its measured size, beneath the surface.
            rightView.layout(getWidth() - width, 0, getWidth(), rightView.getMeasuredHeight());
        }
        View surface = getSurfaceView();
        if (surface != null && surface != rightView) {
            // Reapplies the saved offset so an open row stays open across layouts.
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper can track the
        // whole drag.
        return true;
    }
}
