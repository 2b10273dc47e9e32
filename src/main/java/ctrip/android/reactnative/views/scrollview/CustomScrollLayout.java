/*
 * Adds pull-to-refresh to a ScrollView. The content sits in a full-size frame, a header frame is
 * laid out just above the top edge, and a footer frame just below the bottom. dispatchTouchEvent
 * watches every gesture. When the ScrollView is at its top and the finger drags down, or the
 * header is already showing, it takes the moves from the ScrollView and shifts header and content
 * together through trackMotionScroll and offsetHeaderAndContent. Pull state and visible header
 * height go to the OnRefreshListener. On release FlingRunnable animates the header to rest or to
 * full height for loading, and setRefreshDone later slides it back.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class CustomScrollLayout extends FrameLayout {
    /**
     * Pull states, reported through changeRefreshState; the bridge manager exports them to
     * JavaScript as strings.
     */
    public static final int PULL_STATE_REST = 1;
    public static final int PULL_STATE_PULL = 2;
    public static final int PULL_STATE_RELEASE = 3;
    public static final int PULL_STATE_LOADING = 4;
    public static final int PULL_STATE_SUCCESS = 5;
    public static final int PULL_STATE_FAIL = 6;

    private static final int INVALID = -1;
    /**
     * Finger steps are divided by this while the finger drives the pull, so 17 px of drag moves
     * the header 10 px.
     */
    private static final float DRAG_RATE = 1.7f;

    private VelocityTracker mVelocityTracker;

    private ScrollView mScrollView;
    private FrameLayout mContentLayout;
    private FrameLayout mHeaderLayout;
    private FrameLayout mFooterLayout;

    private OnRefreshListener mRefreshListener;
    /**
     * Starts as 0 and becomes PULL_STATE_REST in the constructor, before any listener is set, so
     * that first change sends no event.
     */
    private int mRefreshState;
    /**
     * Set when a release starts loading and cleared by setRefreshDone; read only through
     * isRefreshing.
     */
    private boolean mRefreshing;
    private boolean mAllowRefresh = true;

    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mMinimumVelocity;

    private float mDensity;

    /**
     * mInitialY is the down point, used for the touch-slop test; mLastMotionX and mLastMotionY
     * hold the previous event, so each move gives a per-event step.
     */
    private int mInitialY;
    private int mLastMotionX;
    private int mLastMotionY;
    private int mActivePointerId = INVALID;
    /** Whether the children got a cancel for the moves taken from them in this gesture. */
    private boolean mChildrenCanceled;

    private FlingRunnable mFlingRunnable;
    /**
     * Gesture phase shared by touch handling and FlingRunnable: DOWN until the slop is passed,
     * SCROLL while the finger moves the header, FLING for a velocity fling, RESCROLL while the
     * header animates back, REST when idle. It stays INVALID until the first down event, and move
     * handling is skipped while it is INVALID.
     */
    private TouchMode mTouchMode;

    public enum TouchMode {
        MODE_INVALID,
        MODE_REST,
        MODE_DOWN,
        MODE_SCROLL,
        MODE_FLING,
        MODE_RESCROLL,
    }

    public interface OnRefreshListener {
        void onStateChanged(CustomScrollLayout view, int state);

        void onRefreshUIComplete(CustomScrollLayout view);

        void onHeaderOffsetChanged(CustomScrollLayout view, int offset);
    }

    public CustomScrollLayout(Context context) {
        super(context);
        changeRefreshState(PULL_STATE_REST);
        mTouchMode = TouchMode.MODE_INVALID;
        mFlingRunnable = new FlingRunnable();

// 滚动距离的尺寸比例因子
        mDensity = getResources().getDisplayMetrics().density;

// 该值可用于对抗移动，以确定用户是否正在拖动，比如拖动一个按钮时
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
// 触发fling的最小速率
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        // Caps the velocity read on release; the minimum decides whether a release becomes a
        // fling.
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        mContentLayout = new FrameLayout(context);
        mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Children are added as content, then header, then footer, so header and footer draw over
        // the content.
        addView(mContentLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHeaderLayout = new FrameLayout(context);
        mHeaderLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mHeaderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mFooterLayout = new FrameLayout(context);
        mFooterLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooterLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * When false, dispatchTouchEvent hands every event straight to the children and
     * offsetHeaderAndContent moves nothing.
     */
    public void setAllowRefresh(boolean allow) {
        mAllowRefresh = allow;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Acts only while loading, so extra or late calls are ignored. It reports success or fail,
     * then after 500 ms mDelayShowSucRun slides the header back; any pending run is removed first
     * so only one stays queued.
     */
    public void setRefreshDone(boolean success) {
        int status = PULL_STATE_FAIL;
        if (success) {
            status = PULL_STATE_SUCCESS;
        }
        if (mRefreshState == PULL_STATE_LOADING) {
            mRefreshing = false;

// 下拉刷新完成
            changeRefreshState(status);

            removeCallbacks(mDelayShowSucRun);
            postDelayed(mDelayShowSucRun, 500);
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The listener hears only real changes, but the state is stored either way.
     */
    private void changeRefreshState(int state) {
        if (mRefreshState != state) {
            if (mRefreshListener != null) {
                mRefreshListener.onStateChanged(this, state);
            }
        }
        mRefreshState = state;
    }

    /**
     * The header's bottom equals how many pixels of it are showing, since at rest it ends at y 0.
     */
    private void changeHeaderOffset() {
        if (mRefreshListener != null) {
            if (null != mHeaderLayout) {
                mRefreshListener.onHeaderOffsetChanged(this, mHeaderLayout.getBottom());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the content at the top and the header just above with its bottom at 0. Whenever a
        // layout pass runs, these positions replace any offsets applied later with
        // offsetTopAndBottom.
        final int width = r - l;
        final int height = b - t;

        mContentLayout.layout(0, 0, width, height);

        final int headerHeight = mHeaderLayout.getMeasuredHeight();
        mHeaderLayout.layout(0, 0 - headerHeight, width, 0);

        final int footerHeight = mFooterLayout.getMeasuredHeight();
        mFooterLayout.layout(0, height, width, height + footerHeight);
    }

    public void setHeaderView(View view, int tag) {
        setHeaderView(view, tag, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The tag records the React child index so removeViewAt can match this slot later; a null view
     * leaves the current header in place.
     */
    public void setHeaderView(View view, int tag, ViewGroup.LayoutParams lp) {
        if (null != view) {
            mHeaderLayout.setTag(tag);
            mHeaderLayout.removeAllViews();
            mHeaderLayout.addView(view, lp);
        }
    }

    /**
     * Only a ScrollView is accepted, since touch handling asks it whether it can still scroll; any
     * other view is ignored and the old content stays.
     */
    public void setContentView(View view, int tag) {
        if (null != view && view instanceof ScrollView) {
            mContentLayout.setTag(tag);
            mContentLayout.removeAllViews();
            mContentLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mScrollView = (ScrollView) view;
        }
    }

    public void removeHeaderLayout() {
        if (null != mHeaderLayout) {
            mHeaderLayout.removeAllViews();
        }
    }

    public void removeContentLayout() {
        if (null != mContentLayout) {
            mContentLayout.removeAllViews();

            mScrollView = null;
        }
    }

    /**
     * Returns the stored child index. It returns -1 when no tag was set, because unboxing null
     * throws, or when the tag is not an Integer.
     */
    public int getHeaderIndexTag() {
        if (null != mHeaderLayout) {
            Object tag = mHeaderLayout.getTag();

            try {
                return (int) tag;
            } catch (Exception ex) {
                // Missing or non-integer tag
            }
        }

        return -1;
    }

    /**
     * Same rule as getHeaderIndexTag, for the content slot.
     */
    public int getContentIndexTag() {
        if (null != mContentLayout) {
            Object tag = mContentLayout.getTag();

            try {
                return (int) tag;
            } catch (Exception e) {
                // Missing or non-integer tag
            }
        }

        return -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without refresh or a ScrollView, every event goes unchanged to the children.
        if (mAllowRefresh && null != mScrollView) {
            final int eventX = (int) ev.getX();
            final int eventY = (int) ev.getY();

            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN: {
                    mInitialY = eventY;
                    mLastMotionX = eventX;
                    mLastMotionY = eventY;
                    mActivePointerId = ev.getPointerId(0);
                    mChildrenCanceled = false;

                    initOrResetVelocityTracker();
                    mVelocityTracker.addMovement(ev);

                    // A finger landing during a fling or snap-back stops the animation and takes
                    // the header where it is, skipping the slop test.
                    if (mTouchMode == TouchMode.MODE_FLING || mTouchMode == TouchMode.MODE_RESCROLL) {
                        if (null != mFlingRunnable) {
                            mFlingRunnable.mScroller.abortAnimation();
                        }
                        mTouchMode = TouchMode.MODE_SCROLL;
                    } else {
                        mTouchMode = TouchMode.MODE_DOWN;
                    }

                    // The down still reaches the children so taps and ScrollView scrolling work,
                    // and returning true keeps this view receiving the rest of the gesture.
                    super.dispatchTouchEvent(ev);
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    switch (mTouchMode) {
                        // A tap that never passed the slop; there is nothing to animate.
                        case MODE_DOWN:
                            mTouchMode = TouchMode.MODE_REST;
                            break;
                        case MODE_SCROLL: {
                            if (null == mFlingRunnable) {
                                mFlingRunnable = new FlingRunnable();
                            }

                            // At the ScrollView's top the header snaps to rest or to loading
                            // height; otherwise a fast enough release flings. The velocity is
                            // negated for FlingRunnable: a finger moving down at 2000 px/s gives
                            // -2000, which counts down from Integer.MAX_VALUE and yields positive
                            // per-frame steps that pull the header down once the ScrollView
                            // reaches its top.
                            if (!mFlingRunnable.scrollToAdjustViewsUpOrDown()) {
                                int initialVelocity = 0;
                                if (null != mVelocityTracker) {
                                    // Units of 1000 give pixels per second, capped at the system
                                    // maximum.
                                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                                    initialVelocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                                }

                                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                                    if (null == mFlingRunnable) {
                                        mFlingRunnable = new FlingRunnable();
                                    }
                                    mFlingRunnable.startScroll(-initialVelocity);
                                } else {
                                    mTouchMode = TouchMode.MODE_REST;
                                    if (null != mFlingRunnable) {
                                        mFlingRunnable.endFling();
                                    }
                                }
                            }
                            break;
                        }
                    }

                    // Reports the header height at the end of every gesture.
                    changeHeaderOffset();
                    recycleVelocityTracker();
                    mActivePointerId = INVALID;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (mTouchMode != TouchMode.MODE_INVALID) {
                        // absDiffY is measured from the down point; diffX and diffY are the step
                        // since the last event.
                        final int absDiffY = Math.abs(eventY - mInitialY);
                        final int diffX = eventX - mLastMotionX;
                        final int diffY = eventY - mLastMotionY;
                        mLastMotionX = eventX;
                        mLastMotionY = eventY;

                        if (mTouchMode == TouchMode.MODE_DOWN) {
                            initVelocityTrackerIfNotExists();
                            mVelocityTracker.addMovement(ev);

                            // Example: with a slop of 16, a move 20 px from the down point whose
                            // step is 6 px down and 2 px across starts scrolling, since 6 > 4. A
                            // mostly sideways or tiny move stays with the children.
                            if ((absDiffY > mTouchSlop) && (Math.abs(diffY) > Math.abs(diffX) * 2)) {
                                mTouchMode = TouchMode.MODE_SCROLL;
                            } else {
                                break;
                            }
                        }

                        // With the header hidden, the ScrollView keeps moves it can still use:
                        // dragging down while it is not at its top, or up while it can scroll
                        // further down.
                        if (mHeaderLayout.getBottom() == 0) {
                            if (null != mScrollView) {
                                final boolean canTopScrollUp = mScrollView.canScrollVertically(-1);
                                final boolean canBottomScrollUp = mScrollView.canScrollVertically(1);

                                if ((diffY > 0 && canTopScrollUp) || (diffY < 0 && canBottomScrollUp)) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }

                        // If the tracked pointer is gone, pointer 0 becomes the one whose velocity
                        // is read on release.
                        int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        if (pointerIndex == -1) {
                            pointerIndex = 0;
                            mActivePointerId = ev.getPointerId(pointerIndex);
                        }

                        // Returning true keeps this move from the ScrollView, so content shifts
                        // instead of scrolling. The children get a cancel for the first such move,
                        // so the view under the finger is not clicked on release.
                        if (!mChildrenCanceled) {
                            mChildrenCanceled = true;
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        trackMotionScroll(diffY);

                        return true;
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                    // A cancel snaps the header back like a release without a fling;
                    // scrollToAdjustViewsUpOrDown then switches the mode to RESCROLL if it starts
                    // an animation.
                    mTouchMode = TouchMode.MODE_REST;
                    changeHeaderOffset();
                    recycleVelocityTracker();
                    if (null == mFlingRunnable) {
                        mFlingRunnable = new FlingRunnable();
                    }
                    mFlingRunnable.scrollToAdjustViewsUpOrDown();
                    mActivePointerId = INVALID;
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Feeds events that reach this view's own handler to the velocity tracker, creating the
        // tracker if needed.
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(ev);

        return super.onTouchEvent(ev);
    }

    /**
     * Moves header and content by diffY and updates the pull state, for both finger moves and
     * animation frames. It returns false when it moved the views and true when it did not;
     * FlingRunnable.run uses this to stop an animation that can no longer move anything.
     */
    private boolean trackMotionScroll(int diffY) {
        boolean finish = true;

        final boolean canTopScrollUp = null != mScrollView ? mScrollView.canScrollVertically(-1) : false;
        final int headerBottom = mHeaderLayout.getBottom();
        // Pulling applies only while the ScrollView is at its top and the header is not above its
        // rest line.
        final boolean draggingDown = canTopScrollUp || headerBottom < 0 ? false : true;

        if (draggingDown) {
            // With the header fully showing, a finger-driven pull arms release. Loading is left
            // untouched in both branches.
            if (headerBottom >= mHeaderLayout.getMeasuredHeight()) {
                switch (mRefreshState) {
                    case PULL_STATE_PULL:
                    case PULL_STATE_SUCCESS:
                    case PULL_STATE_FAIL: {
                        if (mTouchMode == TouchMode.MODE_SCROLL) {
                            changeRefreshState(PULL_STATE_RELEASE);
                        }
                        break;
                    }
                }
            } else {
                // With the header partly showing, the state goes back to pulling.
                // offsetHeaderAndContent ignores the REST state, so this change must come before
                // the offset or the first pull would not move.
                switch (mRefreshState) {
                    case PULL_STATE_RELEASE:
                    case PULL_STATE_REST:
                    case PULL_STATE_SUCCESS:
                    case PULL_STATE_FAIL:
                        changeRefreshState(PULL_STATE_PULL);
                        break;
                }
            }
        }

        if (draggingDown) {
            if (mTouchMode == TouchMode.MODE_SCROLL) {
                // The compound division truncates, so 17 / 1.7 gives 10; animation frames skip
                // this resistance.
                diffY /= DRAG_RATE;
            }

            // Downward steps stop once the header passes half the view height; upward steps still
            // apply.
            if (diffY > 0 && headerBottom > getHeight() / 2) {
                // Header already pulled past half the height; stop following
            } else {
                offsetHeaderAndContent(diffY);
                changeHeaderOffset();
                finish = false;
            }
        } else {
            // When the ScrollView is off its top or the header is above rest, an unfinished pull
            // goes back to rest.
            if (mRefreshState == PULL_STATE_PULL) {
                changeRefreshState(PULL_STATE_REST);
            }
        }

        return finish;
    }

    /**
     * Shifts header and content together. An upward offset that would push the header bottom below
     * 0 is cut to exactly 0: bottom 30 with offset -50 moves by -30. Nothing moves in the REST
     * state.
     */
    private void offsetHeaderAndContent(int offset) {
        if (mAllowRefresh) {
            if (null != mHeaderLayout && mRefreshState != PULL_STATE_REST) {
                final int headerBottom = mHeaderLayout.getBottom();
                if (offset < 0 && headerBottom + offset <= 0) {
                    mHeaderLayout.offsetTopAndBottom(-headerBottom);
                    mContentLayout.offsetTopAndBottom(-headerBottom);
                } else {
                    mHeaderLayout.offsetTopAndBottom(offset);
                    mContentLayout.offsetTopAndBottom(offset);
                }
            }
        }
    }

    /**
     * Drives the header with a Scroller one animation frame at a time. Each run turns the
     * Scroller's change in Y into a step for trackMotionScroll and reposts itself until the scroll
     * ends or stops moving anything.
     */
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mLastFlingY;

        private FlingRunnable() {
            // Quintic ease-out, 1 + (t - 1)^5: a fast start and a slow finish.
            mScroller = new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    input -= 1.0f;
                    return input * input * input * input * input + 1.0f;
                }
            });
        }

        void startScroll(int deltaY, int duration) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // Uses the same starting rule as the fling variant; run uses only the change between
            // frames.
            int initialY = deltaY < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingY = initialY;

            mScroller.startScroll(0, initialY, 0, deltaY, duration);
            mTouchMode = TouchMode.MODE_FLING;
            ViewCompat.postOnAnimation(CustomScrollLayout.this, this);
        }

        void startScroll(int initialVelocityY) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // The fling is bounded to 0..Integer.MAX_VALUE, so a negative fling starts at the
            // upper bound and a positive one at 0, leaving room to travel.
            int initialY = initialVelocityY < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingY = initialY;

            mScroller.fling(0, initialY, 0, initialVelocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            mTouchMode = TouchMode.MODE_FLING;
            ViewCompat.postOnAnimation(CustomScrollLayout.this, this);
        }

        /**
         * Stops the animation and returns to REST. After a fling, or a finger-driven scroll in
         * release state, the header is snapped through scrollToAdjustViewsUpOrDown. A finished
         * RESCROLL does not snap again, which keeps the snap-back from looping.
         */
        void endFling() {
            TouchMode oldState = mTouchMode;
            mTouchMode = TouchMode.MODE_REST;

            CustomScrollLayout.this.removeCallbacks(this);
            mScroller.abortAnimation();

            if (oldState == TouchMode.MODE_FLING || (oldState == TouchMode.MODE_SCROLL && mRefreshState == PULL_STATE_RELEASE)) {
                scrollToAdjustViewsUpOrDown();
            }
        }

        /**
         * Acts only when the ScrollView is at its top. Example: header bottom 120, header height
         * 80, in release state: src = -120 + 80 = -40, so the animation moves up 40 px and leaves
         * 80 showing. Without release it moves up 120 px to 0, taking 120 / 3 + 200 = 240 ms at
         * density 3. Returns whether an animation was started.
         */
        boolean scrollToAdjustViewsUpOrDown() {
            boolean didAnything = false;

            final boolean canTopScrollUp = null != mScrollView ? mScrollView.canScrollVertically(-1) : false;
            if (!canTopScrollUp) {
                int src = -mHeaderLayout.getBottom();
                if (mAllowRefresh && null != mRefreshListener && mRefreshState == PULL_STATE_RELEASE) {
                    mRefreshing = true;
// 下拉刷新
                    changeRefreshState(PULL_STATE_LOADING);
                    // The listener hears this as loading begins, before the header has finished
                    // moving.
                    mRefreshListener.onRefreshUIComplete(CustomScrollLayout.this);
                    src = src + mHeaderLayout.getMeasuredHeight(); // 滚动到刚好完介绍刷新的位置
                }

                startScroll(-src, (int) Math.abs(src / mDensity) + 200);
                // Replaces the FLING mode that startScroll just set, so endFling will not snap
                // again when this animation ends.
                mTouchMode = TouchMode.MODE_RESCROLL;
                didAnything = true;
            }

            return didAnything;
        }

        @Override
        public void run() {
            // A SCROLL-mode frame with a finished Scroller does nothing and is not reposted;
            // otherwise it falls through to the fling handling.
            switch (mTouchMode) {
                case MODE_SCROLL:
                    if (mScroller.isFinished()) {
                        return;
                    }
                case MODE_FLING:
                case MODE_RESCROLL: {
                    final Scroller scroller = mScroller;
                    boolean more = scroller.computeScrollOffset();
                    final int y = scroller.getCurrY();

                    // Positive steps pull content down; each step is capped just under the view
                    // height.
                    int dY = mLastFlingY - y;

                    if (dY > 0) {
                        dY = Math.min(getHeight() - 1, dY);
                    } else {
                        dY = Math.max(-(getHeight() - 1), dY);
                    }

                    boolean end = false;
                    // Offsetting by 0 moves nothing, but the current offset is still reported
                    // before the animation ends.
                    if (mHeaderLayout.getBottom() == 0 && dY < 0) {
// 手指惯性导致直接拉起，不必到头再启手指后再动
                        offsetHeaderAndContent(0);
                        changeHeaderOffset();
                        end = true;
                    } else {
                        // Ends when trackMotionScroll could not move anything on a non-zero step;
                        // zero steps keep the animation going until the Scroller finishes.
                        end = trackMotionScroll(dY) && dY != 0;
                    }

                    if (end) {
                        endFling();
                    } else if (more) {
                        mLastFlingY = y;
                        ViewCompat.postOnAnimation(CustomScrollLayout.this, this);
                    } else {
                        endFling();
                    }
                    break;
                }

                default:
                    // Any other mode means the animation was taken over or stopped, so it is wound
                    // down.
                    endFling();
                    break;
            }
        }
    }

    /**
     * Each down starts a fresh velocity history.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Released at the end of each gesture; the next down or touch event obtains a new tracker.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Posted by setRefreshDone. It slides a still-showing header back only while the ScrollView is
     * at its top; the state is then success or fail, so scrollToAdjustViewsUpOrDown aims for 0.
     */
    private Runnable mDelayShowSucRun = new Runnable() {
        @Override
        public void run() {
            if (null != mScrollView && null != mFlingRunnable) {
                final boolean canTopScrollUp = mScrollView.canScrollVertically(-1);

                if (!canTopScrollUp) {
                    final int headerBottom = mHeaderLayout.getBottom();

                    if (headerBottom > 0) {
                        mFlingRunnable.scrollToAdjustViewsUpOrDown();
                    }
                }
            }
        }
    };
}
