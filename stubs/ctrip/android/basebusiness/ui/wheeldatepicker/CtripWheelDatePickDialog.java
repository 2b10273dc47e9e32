// Stand-in for the host app's wheel date dialog: Android's date picker (spinners) between the
// lower and upper bounds; the positive button answers the date with a 1-based month.
package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class CtripWheelDatePickDialog {
    public interface OnDateChangedListener {
        void birthDateChanged(int year, int monthOfYear, int dayOfMonth);
    }

    private final Context mContext;
    private final DatePicker mPicker;
    private final OnDateChangedListener mListener;
    private String mTitle;
    private String mPositiveText = "确定";
    private String mNegativeText = "取消";

    public CtripWheelDatePickDialog(Context context, Calendar current, Calendar min, Calendar max, OnDateChangedListener listener) {
        mContext = context;
        mListener = listener;
        mPicker = new DatePicker(context);
        mPicker.setMinDate(min.getTimeInMillis());
        mPicker.setMaxDate(max.getTimeInMillis());
        mPicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveText(String text) {
        mPositiveText = text;
    }

    public void setNegativeText(String text) {
        mNegativeText = text;
    }

    public void show() {
        new AlertDialog.Builder(mContext).setTitle(mTitle).setView(mPicker)
                .setPositiveButton(mPositiveText, (dialog, which) ->
                        mListener.birthDateChanged(mPicker.getYear(), mPicker.getMonth() + 1, mPicker.getDayOfMonth()))
                .setNegativeButton(mNegativeText, null)
                .show();
    }
}
