/*
 * Shows native date and time wheel dialogs for React Native and returns the picked value as epoch
 * milliseconds under selectValue. Parameters arrive as DatePickerParams or TimePickerParams, where
 * -1 means "not given" and falls back to the current time or a fixed range. Each dialog's listener
 * answers the callback when it fires.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.ui.picker.CtripTimePicker;
import ctrip.android.basebusiness.ui.picker.CtripTimePickerDialog;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.Calendar;

public class CRNPickerPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Picker";
    }

    @CRNPluginMethod("showDatePicker")
    public void showDatePicker(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        DatePickerParams datePickerParams = ReactNativeJson.convertToPOJO(param, DatePickerParams.class);
        //下限日期
        int referenceDate = datePickerParams.minYear == -1 ? 1900 : datePickerParams.minYear;
        Calendar minCal = Calendar.getInstance();
        minCal.set(Calendar.YEAR, referenceDate);
        minCal.set(Calendar.MONTH, Calendar.JANUARY);
        minCal.set(Calendar.DAY_OF_MONTH, 1);

        //上限日期
        referenceDate = datePickerParams.maxYear == -1 ? Calendar.getInstance().get(Calendar.YEAR) : datePickerParams.maxYear;
        // Only the year of the upper bound is set, so -1 yields today, and any other year keeps
        // today's month and day in that year.
        Calendar maxCal = Calendar.getInstance();
        maxCal.set(Calendar.YEAR, referenceDate);

        //初始日期
        Calendar startCal = Calendar.getInstance();
        // With initDate -1 the picker starts at now; otherwise initDate is read as epoch
        // milliseconds.
        if (datePickerParams.initDate != -1) {
            startCal.setTimeInMillis(datePickerParams.initDate);
        }

        CtripWheelDatePickDialog dialog = new CtripWheelDatePickDialog(activity, startCal , minCal, maxCal, new CtripWheelDatePickDialog.OnDateChangedListener() {
            @Override
            public void birthDateChanged(int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The listener's month is one-based while Calendar's is zero-based, so monthOfYear
                // 3 becomes index 2, which is March; the hour, minute and seconds stay those of
                // the current moment.
                calendar.set(year, monthOfYear - 1, dayOfMonth);
                WritableNativeMap resultNativeMap = new WritableNativeMap();
                // The milliseconds go out as a double because the React Native map stores numbers
                // that way; the callback gets only this map, without a success map.
                resultNativeMap.putDouble("selectValue", calendar.getTimeInMillis());
                CRNPluginManager.gotoCallback(callback, resultNativeMap);
            }
        });

        // These setters run before show, so the dialog opens with the given title and labels.
        dialog.setTitle(datePickerParams.title);
        dialog.setPositiveText(datePickerParams.positiveText);
        dialog.setNegativeText(datePickerParams.negativeText);
        dialog.show();
    }

    @CRNPluginMethod("showTimePicker")
    public void showTimePicker(final Activity activity, String function, ReadableMap param, final Callback callback) {
        TimePickerParams timePickerParams = ReactNativeJson.convertToPOJO(param, TimePickerParams.class);
        //默认时间
        Calendar initCal = Calendar.getInstance();
        // initTime -1 opens the dialog at the current hour and minute; from any other value only
        // the hour and minute are used.
        if (timePickerParams.initTime != -1) {
            initCal.setTimeInMillis(timePickerParams.initTime);
        }

        CtripTimePickerDialog dialog = new CtripTimePickerDialog(activity, new CtripTimePickerDialog.OnCtripTimeSetListener() {
            @Override
            public void onTimeSet(CtripTimePicker ctripTimePicker, int hourOfDay, int minute) {
                //  时间选择 回调
                Calendar calendar = Calendar.getInstance();
                //获取被选中的时间综合，hourOfDay= hour  minute=minute
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // Only the hour and minute are replaced, so picking 14 and 30 returns today at
                // 14:30 plus the current seconds and milliseconds.
                calendar.set(Calendar.MINUTE, minute);
                WritableNativeMap resultNativeMap = new WritableNativeMap();
                resultNativeMap.putDouble("selectValue", calendar.getTimeInMillis());
                CRNPluginManager.gotoCallback(callback, resultNativeMap);
            }
        }, initCal.get(Calendar.HOUR_OF_DAY), initCal.get(Calendar.MINUTE), true);

        dialog.show();
    }

    public static class DatePickerParams {
        public String title = "选择日期";
        public String positiveText = "确定";
        public String negativeText = "取消";
        public int minYear = -1;
        public int maxYear = -1;
        /**
         * -1 is the "not provided" marker that showDatePicker checks for minYear, maxYear and
         * initDate.
         */
        public long initDate = -1;
    }

    public static class TimePickerParams {
        public long initTime = -1;
    }
}
