// Stand-in for the host app's time dialog: a time picker whose positive button answers the hour
// and minute.
package ctrip.android.basebusiness.ui.picker;

import android.app.AlertDialog;
import android.content.Context;

public class CtripTimePickerDialog {
    public interface OnCtripTimeSetListener {
        void onTimeSet(CtripTimePicker picker, int hourOfDay, int minute);
    }

    private final Context mContext;
    private final CtripTimePicker mPicker;
    private final OnCtripTimeSetListener mListener;

    public CtripTimePickerDialog(Context context, OnCtripTimeSetListener listener, int hourOfDay, int minute, boolean is24Hour) {
        mContext = context;
        mListener = listener;
        mPicker = new CtripTimePicker(context);
        mPicker.setIs24HourView(is24Hour);
        mPicker.setHour(hourOfDay);
        mPicker.setMinute(minute);
    }

    public void show() {
        new AlertDialog.Builder(mContext).setView(mPicker)
                .setPositiveButton("确定", (dialog, which) -> mListener.onTimeSet(mPicker, mPicker.getHour(), mPicker.getMinute()))
                .setNegativeButton("取消", null)
                .show();
    }
}
