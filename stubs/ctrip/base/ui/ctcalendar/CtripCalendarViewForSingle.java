// Stand-in for the host app's single-date calendar: a click on an allowed day is the pick.
package ctrip.base.ui.ctcalendar;

import java.util.Calendar;

public class CtripCalendarViewForSingle extends CtripCalendarViewBase {
    private OnCalendarSingleSelectListener mListener;

    public void setCalendarSingleSelectListener(OnCalendarSingleSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDayClicked(Calendar day) {
        if (mListener != null) {
            mListener.onCalendarSingleSelected(day);
        }
    }
}
