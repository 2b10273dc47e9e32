// Stand-in for the host app's calendar fragment: the request's months as rows of day cells (days
// outside the allowed dates are greyed), a title and a tip line. loadData builds the days.
package ctrip.base.ui.ctcalendar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CtripCalendarViewBase extends Fragment {
    public interface OnCalendarSingleSelectListener {
        void onCalendarSingleSelected(Calendar calendar);
    }

    protected Bundle mExtraData;
    protected TextView mTipTextView;
    protected ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> allDates = new ArrayList<>();
    protected CtripCalendarModel mModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExtraData = getArguments();
        mModel = (CtripCalendarModel) mExtraData.getSerializable(CtripCalendarActivity.KEY_MODEL);
    }

    /** Builds the days of every month shown, from the first allowed date's month on. */
    protected void loadData() {
        Calendar month = (Calendar) (mModel.minDate != null ? mModel.minDate : mModel.currentDate != null ? mModel.currentDate : Calendar.getInstance()).clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        allDates.clear();
        for (int m = 0; m < Math.max(1, mModel.totalMonth); m++) {
            ArrayList<CalendarSelectViewHelper.CalendarModel> days = new ArrayList<>();
            int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= count; d++) {
                Calendar day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
                days.add(new CalendarSelectViewHelper.CalendarModel(day));
            }
            allDates.add(days);
            month.add(Calendar.MONTH, 1);
        }
    }

    protected void onDayClicked(Calendar day) {
    }

    public void setTipText(String text) {
        mTipTextView.setText(text);
        mTipTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadData();
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText((mModel.title == null ? "" : mModel.title) + (mModel.subTitle == null ? "" : " " + mModel.subTitle));
        page.addView(title);
        mTipTextView = new TextView(getContext());
        mTipTextView.setVisibility(View.GONE);
        page.addView(mTipTextView);
        LinearLayout months = new LinearLayout(getContext());
        months.setOrientation(LinearLayout.VERTICAL);
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (ArrayList<CalendarSelectViewHelper.CalendarModel> days : allDates) {
            TextView monthTitle = new TextView(getContext());
            monthFormat.setTimeZone(days.get(0).getCalendar().getTimeZone());
            monthTitle.setText(monthFormat.format(days.get(0).getCalendar().getTime()));
            months.addView(monthTitle);
            LinearLayout row = null;
            for (final CalendarSelectViewHelper.CalendarModel day : days) {
                if (row == null || row.getChildCount() == 7) {
                    row = new LinearLayout(getContext());
                    months.addView(row);
                }
                TextView cell = new TextView(getContext());
                cell.setText(day.getCalendar().get(Calendar.DAY_OF_MONTH) + (day.price == null ? "" : "\n" + day.price));
                dayFormat.setTimeZone(day.getCalendar().getTimeZone());
                cell.setContentDescription(dayFormat.format(day.getCalendar().getTime()));
                boolean allowed = (mModel.minDate == null || !day.getCalendar().before(startOfDay(mModel.minDate)))
                        && (mModel.maxDate == null || !day.getCalendar().after(mModel.maxDate));
                cell.setTextColor(!allowed ? Color.LTGRAY : day.dateColor != 0 ? day.dateColor : Color.BLACK);
                if (allowed) {
                    cell.setOnClickListener(v -> onDayClicked(day.getCalendar()));
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(months);
        page.addView(scroll);
        return page;
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar start = (Calendar) date.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }
}
