// Stand-in for the host app's loading layout: a plain panel with a progress spinner, a tip text
// and a back button.
package ctrip.base.ui.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CtripLoadingLayout extends LinearLayout {
    private final ProgressBar mProgress;
    private final TextView mTips;
    private final Button mBack;

    public CtripLoadingLayout(Context context) {
        this(context, null);
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        mBack = new Button(context);
        mBack.setText("Back");
        addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mProgress = new ProgressBar(context);
        addView(mProgress);
        mTips = new TextView(context);
        mTips.setTextColor(Color.DKGRAY);
        mTips.setText("Loading...");
        addView(mTips);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }

    public void showProcess(boolean showProcess) {
        mProgress.setVisibility(showProcess ? VISIBLE : GONE);
    }

    public void removeProcess() {
        mProgress.setVisibility(GONE);
    }

    public boolean isProcessShown() {
        return mProgress.getVisibility() == VISIBLE;
    }

    public void setTipsDescript(String tips) {
        mTips.setText(tips);
    }

    public CharSequence getTipsDescript() {
        return mTips.getText();
    }
}
