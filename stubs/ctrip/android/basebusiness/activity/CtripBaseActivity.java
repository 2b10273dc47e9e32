// Stand-in for the host app's base activity: a FragmentActivity with the host's drag-back switch.
package ctrip.android.basebusiness.activity;

import android.support.v4.app.FragmentActivity;

public class CtripBaseActivity extends FragmentActivity {
    /** Whether the page may be closed by dragging it to the side. */
    protected boolean isSlideSwitch;

    public boolean isSlideSwitch() {
        return isSlideSwitch;
    }
}
