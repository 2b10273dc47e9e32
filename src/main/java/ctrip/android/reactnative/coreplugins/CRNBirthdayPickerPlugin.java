/*
 * Opens a wheel date picker for a birthday and returns the picked date to JS as a millisecond
 * timestamp with a success status. The request supplies the initially selected timestamp and the
 * first year to show. The picker's listener fires the callback once a date is chosen.
 */
package ctrip.android.reactnative.coreplugins;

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

    /**
     * 打开生日选择
     *
     * @param activity
     * @param functionName
     * @param requestData  {date: 选中日期时间戳, minDisplayYear: 最小显示年份}
     * @param callback
     * @_return_data 选择日期的时间戳
     */
    @CRNPluginMethod("selectDate")
    public void selectDate(Activity activity, String functionName, ReadableMap requestData, Callback callback) {
        PickerParams params = ReactNativeJson.convertToPOJO(requestData, PickerParams.class);
        Calendar startDate = Calendar.getInstance();
        // Only the year is replaced, so the month, day and time of day stay those of now.
        startDate.set(Calendar.YEAR, params.minDisplayYear);
        Calendar selectedDate = Calendar.getInstance();
        // -1 means there is no preselected date, which leaves today selected.
        if (params.date != -1) {
            selectedDate.setTimeInMillis(params.date);
        }
        Calendar currentDate = Calendar.getInstance();

        CtripWheelDatePickDialog dialog = new CtripWheelDatePickDialog(activity, selectedDate, startDate, currentDate, new CtripWheelDatePickDialog.OnDateChangedListener() {
            @Override
            public void birthDateChanged(int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // The dialog reports months starting from 1, while Calendar counts from 0, so a
                // picked month 3 becomes index 2, March. The time of day comes from the moment of
                // the pick.
                calendar.set(year, month - 1, day);

                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("selectDate"), calendar.getTimeInMillis());
            }
        });
        dialog.show();
    }

    public static class PickerParams {
        public long date;
        public int minDisplayYear;
    }

}
