/*
 * Adds pull-to-refresh and scroll callbacks to RecyclerView. Touch moves at the top of the list
 * stretch the refresh header that the wrapping adapter shows at position 0. On release the header
 * decides whether a refresh starts, and if it does the listener's onRefresh runs, with the refresh
 * lasting until refreshComplete. Scrolls report their direction and distance, and a scroll that
 * comes to rest with the last row visible reports onBottom; refresh works only with an
 * LRecyclerViewAdapter, since the header reaches the list through it.
 */
package ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ctrip.android.reactnative.views.recyclerview.xrecycler.view.ArrowRefreshHeader;

/**
 * A RecyclerView with pull-to-refresh: an {@link LRecyclerViewAdapter} puts the refresh header at
 * position 0; pulling down at the top stretches it, and letting go past its height starts a
 * refresh ({@link LScrollListener#onRefresh}) until {@link #refreshComplete()}.
 */
public class LRecyclerView extends RecyclerView {
    /**
     * Finger travel is divided by this, so a 100px drag stretches the header 50px.
     */
    private static final float DRAG_RATE = 2;

    private final ArrowRefreshHeader refreshHeader;
    private LRecyclerViewAdapter wrapAdapter;
    private LScrollListener lScrollListener;
    private boolean pullRefreshEnabled = true;
    private int refreshProgressStyle;
    /**
     * -1 means no touch is being tracked; the next event seeds it.
     */
    private float lastY = -1;

    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onBottom();

        void onRefresh();
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new ArrowRefreshHeader(context);
    }

    public void setLScrollListener(LScrollListener listener) {
        // null turns every callback off; each call site checks for it.
        lScrollListener = listener;
    }

    /** The refresh spinner's style; the header draws every style as the platform's ProgressBar. */
    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        refreshHeader.setArrowImageView(resId);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        // Kept here as well, so an adapter set later picks up the setting.
        pullRefreshEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.setPullRefreshEnabled(enabled);
        }
    }

    public void refreshComplete() {
        refreshHeader.refreshComplete();
    }

    /** Measures and lays the list out now, at its current size, without waiting for a layout pass. */
    public void fakeLayout() {
        // Re-measures at exactly its current size and lays out in its current bounds, so pending
        // child changes show at once while the list's own size stays the same.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Only a wrapping adapter gets the header and the setting; a plain adapter is set as it
        // is, with no refresh header.
        if (adapter instanceof LRecyclerViewAdapter) {
            wrapAdapter = (LRecyclerViewAdapter) adapter;
            wrapAdapter.setRefreshHeader(refreshHeader);
            wrapAdapter.setPullRefreshEnabled(pullRefreshEnabled);
        }
        super.setAdapter(adapter);
    }

    private boolean canPull() {
        // The header having a parent means its row is in the list right now, so a pull is allowed
        // only while position 0 is on screen.
        return wrapAdapter != null && wrapAdapter.isPullRefreshEnabled() && refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move can arrive without a down, for example when a child took the down, so the first
        // event seeds lastY.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down the screen.
                float delta = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (canPull()) {
                    // Called for upward moves as well, so the header shrinks back while the drag
                    // goes on.
                    refreshHeader.onMove(delta / DRAG_RATE);
                    // While the header shows and no refresh is running, RecyclerView's handling is
                    // skipped, so the list does not scroll as the header stretches or shrinks.
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < ArrowRefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the drag and stop the tracking.
                lastY = -1;
                // The listener hears onRefresh only when releaseAction reports that the release
                // started a refresh.
                if (canPull() && refreshHeader.releaseAction() && lScrollListener != null) {
                    lScrollListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (lScrollListener == null) {
            return;
        }
        lScrollListener.onScrolled(dx, dy);
        // A positive dy moves the content toward the list's end and is reported as onScrollUp; a
        // dy of 0 reports neither.
        if (dy > 0) {
            lScrollListener.onScrollUp();
        } else if (dy < 0) {
            lScrollListener.onScrollDown();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Counts wrapper rows, extras included: a refresh header, 20 items and one footer need
        // index 21 visible. With an empty plain adapter, -1 meets -1, so onBottom fires then too.
        if (state == SCROLL_STATE_IDLE && lScrollListener != null && getLayoutManager() instanceof LinearLayoutManager
                && getAdapter() != null
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            lScrollListener.onBottom();
        }
    }
}
