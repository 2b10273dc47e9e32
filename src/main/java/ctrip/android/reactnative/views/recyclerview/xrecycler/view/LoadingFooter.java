/*
 * Footer row at the end of a list, a fixed 50 dp tall, that shows the load-more state. setState is
 * the only place the state changes, and it sets the spinner's visibility and the text together, so
 * getState matches what is shown.
 */
package ctrip.android.reactnative.views.recyclerview.xrecycler.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.reactnative.R;

/**
 * The list's load-more footer: "tap to load more", a spinner while loading, or "no more".
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, Loading, TheEnd
    }

    private final ProgressBar progress;
    private final TextView text;
    private State state = State.Normal;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Fixed height of 50 dp, 100 px at density 2, given as RecyclerView params so the list can
        // host the footer as an item.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress);
        text = new TextView(context);
        text.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(text);
        // Goes through setState so the spinner starts hidden and the text is set before the first
        // draw.
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Only Loading shows the spinner; Normal and TheEnd differ only by their text.
        progress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        text.setText(state == State.Loading ? R.string.list_footer_loading
                : state == State.TheEnd ? R.string.list_footer_end : R.string.list_footer_normal);
    }
}
