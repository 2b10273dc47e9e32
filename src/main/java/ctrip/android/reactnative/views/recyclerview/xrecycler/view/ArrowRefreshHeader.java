/*
 * Shows how far the list has been pulled down at its top and decides when a release starts a
 * refresh. The header's layout height is its visible height, starting at 0 so it takes no room.
 * onMove grows or shrinks it by the finger's movement and switches between normal and
 * release-to-refresh once it passes refreshHeight. releaseAction either parks it at refreshHeight
 * in the refreshing state or collapses it, and refreshComplete collapses it again. The refreshing
 * state is kept through later moves until refreshComplete is called.
 */
package ctrip.android.reactnative.views.recyclerview.xrecycler.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.reactnative.R;

/**
 * The pull-to-refresh header at the top of the list: as tall as it has been pulled, an arrow and
 * a hint while pulling, a spinner while refreshing.
 */
public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;

    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView hint;
    private final int refreshHeight;
    private int state = STATE_NORMAL;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 60 dp in pixels: the height past which a release refreshes, and the height kept while
        // refreshing; at density 2 it is 120 px.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Height 0 hides the header until it is pulled; getVisibleHeight reads this same layout
        // height, so these params must be in place before any move.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
        arrow = new ImageView(context);
        addView(arrow);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        addView(progress);
        hint = new TextView(context);
        // A gap of one sixth of refreshHeight between the arrow or spinner and the hint, 20 px at
        // density 2.
        hint.setPadding(refreshHeight / 6, 0, 0, 0);
        hint.setText(R.string.list_header_hint_normal);
        addView(hint);
    }

    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    public int getState() {
        return state;
    }

    public int getVisibleHeight() {
        return getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        // Clamped at 0, so pushing up past the top gives height 0 rather than a negative height.
        getLayoutParams().height = Math.max(0, height);
        requestLayout();
    }

    private void setState(int state) {
        this.state = state;
        arrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
        // The arrow turns to point the other way once a release would refresh.
        arrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        progress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        hint.setText(state == STATE_REFRESHING ? R.string.list_header_refreshing
                : state == STATE_RELEASE_TO_REFRESH ? R.string.list_header_hint_release : R.string.list_header_hint_normal);
    }

    /** The finger moved down by delta px (negative: up) while the list is at its top. */
    public void onMove(float delta) {
        // An upward move only shrinks a header that is already showing; at height 0, only a
        // downward move opens it.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state != STATE_REFRESHING) {
                // While refreshing the state stays put; otherwise, at density 2, a height of 121
                // px gives release-to-refresh and 120 px gives normal.
                setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** The finger let go: returns true when this starts a refresh. */
    public boolean releaseAction() {
        // Both checks must hold: the state says the threshold was passed on the last move, and the
        // current height confirms it.
        boolean startRefresh = state == STATE_RELEASE_TO_REFRESH && getVisibleHeight() > refreshHeight;
        if (startRefresh) {
            setState(STATE_REFRESHING);
        }
        // A refresh that is already running also snaps back to refreshHeight instead of collapsing
        // to 0.
        setVisibleHeight(state == STATE_REFRESHING ? refreshHeight : 0);
        return startRefresh;
    }

    public void refreshComplete() {
        setState(STATE_NORMAL);
        setVisibleHeight(0);
    }
}
