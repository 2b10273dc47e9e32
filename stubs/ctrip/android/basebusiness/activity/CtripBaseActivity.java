// Stand-in for the host app's base activity: a FragmentActivity with the host's drag-back switch,
// kept on the host's page stack while it lives.
package ctrip.android.basebusiness.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CtripBaseActivity extends FragmentActivity {
    /** Whether the page may be closed by dragging it to the side. */
    protected boolean isSlideSwitch;

    public boolean isSlideSwitch() {
        return isSlideSwitch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }
}
