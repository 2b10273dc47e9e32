// Stand-in for the host app's calendar screen: holds the request's calendar fragment.
package ctrip.base.ui.ctcalendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

public class CtripCalendarActivity extends CtripBaseActivity {
    static final String KEY_MODEL = "key_CtripCalendarModel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
        CtripCalendarModel model = (CtripCalendarModel) getIntent().getSerializableExtra(KEY_MODEL);
        try {
            Fragment fragment = (Fragment) (model.calendarFragment != null ? model.calendarFragment : CtripCalendarViewForSingle.class).newInstance();
            Bundle args = new Bundle();
            args.putSerializable(KEY_MODEL, model);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commit();
        } catch (ReflectiveOperationException e) {
            finish();
        }
    }
}
