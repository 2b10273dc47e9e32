/*
 * Shows a wheel date picker for a birth date and returns the chosen day to JavaScript as
 * milliseconds from Calendar. The selectDate params set the earliest selectable year and the
 * initially selected instant, and the latest selectable date is now. The dialog's change listener
 * answers the JS callback.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.foundation.util.EncodeUtil;

import java.util.Calendar;

public class CRNBirthdayPickerPlugin extends CRNPlugin {
    public CRNBirthdayPickerPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }


    @Override
    public String getPluginName() {
        return "BirthdayPicker";
    }

    @Override
    public void callFunction(String methodName, ReadableMap jsonObject, final Callback jsCallback) {
        if (isFunctionMatch(methodName, "selectDate")) {
            final PickerParams params = ReactNativeJson.convertToPOJO(jsonObject, PickerParams.class);
            Calendar min = Calendar.getInstance();
            // Only the year is replaced, so the lower bound keeps today's month, day and time;
            // with minDisplayYear 1900 it is this same day of the year in 1900.
            min.set(Calendar.YEAR, params.minDisplayYear);

            Calendar selected = Calendar.getInstance();
            // A date of -1 means no preset, which leaves the wheel on the current moment.
            if (params.date != -1){
                selected.setTimeInMillis(params.date);
            }

            CtripWheelDatePickDialog dialog = new CtripWheelDatePickDialog(CtripBaseApplication.getInstance().getCurrentActivity(), selected, min, Calendar.getInstance(), new CtripWheelDatePickDialog.OnDateChangedListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void birthDateChanged(int year, int month, int day) {
                    Calendar date = Calendar.getInstance();
                    // The dialog reports months starting at 1 while Calendar counts from 0, so
                    // 1990, 5, 12 becomes 12 May 1990; hour and minute stay those of the moment
                    // the listener runs.
                    date.set(year, month - 1, day);
                    invokeCallback(jsCallback, buildSuccessMap("selectDate"), date.getTimeInMillis());
                }
            });
            dialog.show();
        }
    }

    public static class PickerParams {
        public long date;
        public int minDisplayYear;

        public PickerParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

}
