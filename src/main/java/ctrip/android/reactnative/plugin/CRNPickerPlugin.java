/*
 * Shows native date and time picker dialogs for JS and returns the chosen moment as epoch
 * milliseconds under "selectValue". callFunction converts the parameter map to DatePickerParams or
 * TimePickerParams, where -1 marks a value that was not given. The show methods turn those values
 * into Calendar bounds and initial values, then call back through CRNPlugin.invokeCallback on each
 * selection. Unknown function names are ignored.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripTimePicker;
import ctrip.base.logical.component.widget.CtripTimePickerDialog;
import ctrip.base.logical.component.widget.wheeldatepicker.CtripWheelDatePickDialog;

import java.util.Calendar;

public class CRNPickerPlugin extends CRNPlugin {
    @Override
    public String getPluginName() {
        return "Picker";
    }

    @Override
    public void callFunction(String functionName, ReadableMap parameters, Callback callback) {
        if (isFunctionMatch("showDatePicker", functionName)) {
            showDatePicker(ReactNativeJson.convertToPOJO(parameters, DatePickerParams.class), callback);
        } else if (isFunctionMatch("showTimePicker", functionName)) {
            showTimePicker(ReactNativeJson.convertToPOJO(parameters, TimePickerParams.class), callback);
        }
    }

    private void showTimePicker(final TimePickerParams timePickerParams, final Callback callback) {
        Calendar calendar = Calendar.getInstance();
        // With initTime at -1, the dialog starts at the current hour and minute.
        if (timePickerParams.initTime != -1) {
            calendar.setTimeInMillis(timePickerParams.initTime);
        }
        new CtripTimePickerDialog(CtripBaseApplication.getInstance().getCurrentActivity(), new CtripTimePickerDialog.OnCtripTimeSetListener() {
            @Override
            public void onTimeSet(CtripTimePicker view, int hourOfDay, int minute) {
                // The result is today's date with the chosen hour and minute; seconds and
                // milliseconds come from the current clock, not zero.
                Calendar timeValueCalendar = Calendar.getInstance();
                timeValueCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeValueCalendar.set(Calendar.MINUTE, minute);

                WritableNativeMap resultMap = new WritableNativeMap();
                // Milliseconds are sent as a double because the bridge map has no long value.
                resultMap.putDouble("selectValue", timeValueCalendar.getTimeInMillis());
                invokeCallback(callback, resultMap);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void showDatePicker(final DatePickerParams datePickerParams, final Callback callback) {
        Calendar minDateCalendar = Calendar.getInstance();
        // The lower bound is 1 January of minYear, or of 1900 when minYear is -1; its time of day
        // stays the current time.
        minDateCalendar.set(Calendar.YEAR, datePickerParams.minYear == -1 ? 1900 : datePickerParams.minYear);
        minDateCalendar.set(Calendar.MONTH, 0);
        minDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
        Calendar maxDateCalendar = Calendar.getInstance();
        // Only the year is replaced, so the upper bound is today's month and day in maxYear, or
        // today itself when maxYear is -1.
        maxDateCalendar.set(Calendar.YEAR, datePickerParams.maxYear == -1 ? maxDateCalendar.get(Calendar.YEAR) : datePickerParams.maxYear);
        Calendar initCalendar = Calendar.getInstance();
        if (datePickerParams.initDate != -1) {
            initCalendar.setTimeInMillis(datePickerParams.initDate);
        }

        CtripWheelDatePickDialog dialog = new CtripWheelDatePickDialog(CtripBaseApplication.getInstance().getCurrentActivity(),
                initCalendar, minDateCalendar, maxDateCalendar,
                new CtripWheelDatePickDialog.OnDateChangedListener() {
                    @Override
                    public void birthDateChanged(int year, int month, int day) {
                        Calendar timeCalendar = Calendar.getInstance();
                        // The listener's month is taken as 1-based and shifted to Calendar's
                        // 0-based month, so month 3 becomes Calendar.MARCH; the time of day stays
                        // the current one.
                        timeCalendar.set(year, month - 1, day);

                        WritableNativeMap resultMap = new WritableNativeMap();
                        resultMap.putDouble("selectValue", timeCalendar.getTimeInMillis());
                        invokeCallback(callback, resultMap);
                    }
                }
        );
        // Unless the request replaces them, these texts keep the initial values set in
        // DatePickerParams.
        dialog.setTitle(datePickerParams.title);
        dialog.setPositiveText(datePickerParams.positiveText);
        dialog.setNegativeText(datePickerParams.negativeText);
        dialog.show();
    }

    /**
     * A value of -1 in minYear, maxYear or initDate means not given, and showDatePicker replaces
     * it with its own default.
     */
    public static class DatePickerParams {
        /**
         * 标题，默认是"选择日期"
         */
        public String title = "选择日期";
        /**
         * 右按钮的文本，默认是"确定"
         */
        public String positiveText = "确定";
        /**
         * 取消按钮的文本， 默认是"取消"
         */
        public String negativeText = "取消";

        /**
         * 最少能选到多少年，默认是1900年
         */
        public int minYear = -1;
        /**
         * 最多能选到多少年， 默认是当前年份
         */
        public int maxYear = -1;
        /**
         * 初始值
         */
        public long initDate = -1;
    }

    /**
     * An initTime of -1 means the dialog starts from the current time.
     */
    public static class TimePickerParams {
        /**
         * 初始值
         */
        public long initTime = -1;
    }

}
