/*
 * Estimates vertical scroll speed in pixels per millisecond from successive onScrolled callbacks,
 * resetting when scrolling goes idle; the adapter reads getSpeed to decide whether to defer
 * rendering.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.support.v7.widget.RecyclerView;

public class OnCRNScrollListener extends RecyclerView.OnScrollListener {

    private long previousEventTime = 0;
    public double speed = 0;


    public OnCRNScrollListener() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            previousEventTime = 0;
            speed = 0;
        }
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        //计算速度

        if (previousEventTime == 0) {
            previousEventTime = System.currentTimeMillis();
        } else {
            long duration = System.currentTimeMillis() - previousEventTime;
            previousEventTime = System.currentTimeMillis();
            // Events in the same millisecond are skipped so the division never divides by zero.
            if(duration==0){
                return;
            }
            // dy is an int and duration a long, so this is integer division: 25 px over 4 ms gives
            // 6, not 6.25.
            speed=dy/duration;
        }
    }

    public double getSpeed() {
        return speed;
    }
}
