// Stand-in for the host app's calendar launcher: opens the calendar screen for the request.
package ctrip.base.ui.ctcalendar;

import android.app.Activity;
import android.content.Intent;

public class CtripCalendarManager {
    public static void goCalendar(Activity activity, CtripCalendarModel model) {
        activity.startActivity(new Intent(activity, CtripCalendarActivity.class).putExtra(CtripCalendarActivity.KEY_MODEL, model));
    }
}
