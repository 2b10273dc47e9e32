/*
 * Shows a wheel date picker for the BirthdayPicker plugin's selectDate. The allowed range runs
 * from the year minDisplayYear, with the rest of the date taken from today, up to now. The initial
 * date is either today or the given millisecond timestamp. Each date reported by the dialog's
 * listener is sent to JavaScript as epoch milliseconds, together with a success map.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.Calendar;

public class CRNBirthdayPickerPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "BirthdayPicker";
    }

    @CRNPluginMethod("selectDate")
    public void selectDate(Activity activity, final String method, ReadableMap param, final Callback callback) {
        PickerParams params = ReactNativeJson.convertToPOJO(param, PickerParams.class);
        Calendar minCalendar = Calendar.getInstance();
        // Only the year changes; month, day and time stay at today's values. For example,
        // minDisplayYear 1900 on 5 June gives a minimum of 5 June 1900.
        minCalendar.set(Calendar.YEAR, params.minDisplayYear);
        Calendar curCalendar = Calendar.getInstance();
        // -1 means no preset date, so the picker opens on today.
        if (params.date != -1) {
            curCalendar.setTimeInMillis(params.date);
        }
        CtripWheelDatePickDialog birthdayPickerDialog = new CtripWheelDatePickDialog(activity, curCalendar,
                minCalendar, Calendar.getInstance(), new CtripWheelDatePickDialog.OnDateChangedListener() {
            @Override
            public void birthDateChanged(int year, int monthOfYear, int dayOfMonth) {
                Calendar currentCalendar = Calendar.getInstance();
                // The listener's month is 1-based, while Calendar months start at 0. So month 3
                // becomes Calendar index 2, which is March. The time of day stays at the current
                // time.
                currentCalendar.set(year, monthOfYear - 1, dayOfMonth);
                // Multiplying by 1.0 turns the long timestamp into a double, which is the number
                // type the callback passes to JavaScript.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(method), 1.0 * currentCalendar.getTimeInMillis());
            }
        });
        birthdayPickerDialog.show();
    }

    public static class PickerParams {
        public int minDisplayYear;
        public long date;
    }
}
