/*
 * Bridges two calendar features to JavaScript: opening a date selection screen (showCalendar) and
 * adding an event to the device calendar (addEvent). addEvent is synchronous: its params go to a
 * calendar event helper, and the JSON it returns is sent straight back. showCalendar copies each
 * supplied param onto a calendar model builder, stores the JS callback in calendarCallbacks under
 * a generated id and opens the screen. The selection comes back later as an OnCalendarChooseEvent,
 * which onCalendarChooseEvent matches by id.
 */
package ctrip.android.reactnative.plugin;

import android.support.v4.util.ArrayMap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.android.reactnative.tools.RNUtils;
import ctrip.android.reactnative.views.CRNCalendarFragment;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.commonview.ctcalendar.CtripCalendarEventHelper;
import ctrip.base.logical.component.commonview.ctcalendar.CtripCalendarManager;
import ctrip.base.logical.model.exchangeModel.CtripCalendarModel;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNCalendarPlugin extends CRNPlugin implements Serializable {

    /**
     * Callbacks of open calendar screens keyed by the id given to the builder; an entry is removed
     * when a successful choice for it arrives or when the React instance is destroyed.
     */
    private ArrayMap<String,Callback> calendarCallbacks = new ArrayMap<>();

    public CRNCalendarPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        // Registration runs on every call of this method, and it is what lets
        // onCalendarChooseEvent receive events.
        CtripEventBus.register(this);
        return "Calendar";
    }

    @Override
    public void callFunction(String methodName, ReadableMap jsonObject, Callback jsCallback) {
        if (isFunctionMatch(methodName, "showCalendar")) {
            showCalendar(jsonObject, jsCallback);
        } else if (isFunctionMatch(methodName, "addEvent")) {
            addEvent(jsonObject, jsCallback);
        }
    }


    /**
     * Target of convertToPOJO for addEvent; remindMinutes keeps 10 unless the params set it.
     */
    public static class AddCalendarEventParams {
        public String title;
        public String desc;
        public String location;
        public long start;
        public long end;
        public boolean hasAlarm;
        public int remindMinutes = 10;

        public AddCalendarEventParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    private void addEvent(ReadableMap jsonObject, Callback jsCallback) {
        AddCalendarEventParams params = ReactNativeJson.convertToPOJO(jsonObject, AddCalendarEventParams.class);

        CtripCalendarEventHelper eventHelper = new CtripCalendarEventHelper(CtripBaseApplication.getInstance().getCurrentActivity());

        JSONObject resultJson = eventHelper.addEvent(params.title, params.desc, params.location,
                params.start, params.end, params.hasAlarm, params.remindMinutes);

        // A JSON conversion failure is sent as a failure map carrying the exception message
        // instead of the success map.
        try {
            WritableNativeMap writableMap = ReactNativeJson.convertJsonToMap(resultJson);
            invokeCallback(jsCallback, buildSuccessMap("addEvent"), writableMap);
        } catch (JSONException e) {
            LogUtil.e("error when add Event");
            invokeCallback(jsCallback, buildFailedMap("addEvent", e.getMessage()));
        }
    }


    private void showCalendar(ReadableMap jsonObject, Callback jsCallback) {
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292);

        // The long fields of CalendarParams cannot show whether JS sent them, so each setter below
        // is guarded by hasKey on the raw map, and the builder keeps its own value for absent
        // keys.
        CalendarParams params = ReactNativeJson.convertToPOJO(jsonObject, CalendarParams.class);

        if (jsonObject.hasKey("startDate")) {
            builder.setmMinDate(RNUtils.getCalendar(params.startDate));
        }

        if (jsonObject.hasKey("endDate")) {
            builder.setmMaxDate(RNUtils.getCalendar(params.endDate));
        }

        if (jsonObject.hasKey("currentDate")) {
            builder.setCurrentDate(RNUtils.getCalendar(params.currentDate));
        }
        if (jsonObject.hasKey("selectedDate")) {
            builder.setmSelectedDate(RNUtils.getCalendar(params.selectedDate));
        }

        if (jsonObject.hasKey("firstSubTitlesColorForDates")) {
            builder.setFirstSubTitlesColorForDates(params.firstSubTitlesColorForDates);
        }
        if (jsonObject.hasKey("firstSubTitlesForDates")) {
            builder.setFirstSubTitlesForDates(params.firstSubTitlesForDates);
        }
        //默认显示月份数;
        int defaultMonthCount = DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate) + 1;
        // The month count is the span DateUtil reports between the builder's minimum and maximum
        // dates plus one; if January to March gives a span of 2, three months are shown. It must
        // be computed after the start and end dates are applied.
        builder.setnTotalMonth(defaultMonthCount);
        //配置;
        Configuration configuration = params.configuration;
        if (configuration != null) {
            // Boolean fields of Configuration stay null when not set, so presence is again checked
            // on the raw nested map before each setter.
            ReadableMap cfgJsonObject = jsonObject.getMap("configuration");
            if (cfgJsonObject.hasKey("title")) {
                builder.setmTitleText(configuration.title);
            }
            if (cfgJsonObject.hasKey("subTitle")) {
                builder.setSubTitleText(configuration.subTitle);
            }
            if (cfgJsonObject.hasKey("isInland")) {
                builder.setIsInland(configuration.isInland);
            }
            if (cfgJsonObject.hasKey("showFestivalFilter")) {
                builder.setShowHolidayBar(configuration.showFestivalFilter);
            }
            if (cfgJsonObject.hasKey("showToday")) {
                builder.setShowToday(configuration.showToday);
            }
            if (cfgJsonObject.hasKey("showHolidayInfo")) {
                builder.setShowVacationIcon(configuration.showHolidayInfo);
            }
            if (cfgJsonObject.hasKey("dateColors")) {
                builder.setDateColors(configuration.dateColors);
            }
            if (cfgJsonObject.hasKey("tipsMessage")) {
                builder.setTipsMessage(configuration.tipsMessage);
            }

        }
        // Without a callback the builder gets no id and nothing is stored, so no event can be
        // matched back to this call.
        if (jsCallback != null) {
            // The id is the prefix plus the current time in milliseconds, and an
            // OnCalendarChooseEvent must carry it to reach this callback.
            String id = "CRNCalendar_show_" + System.currentTimeMillis();
            builder.setId(id);
            calendarCallbacks.put(id,jsCallback);
        }
        builder.setCalendarFragment(CRNCalendarFragment.class);
        CtripCalendarModel model = builder.creat();
        CtripCalendarManager.goCalendar(CtripBaseApplication.getInstance().getCurrentActivity(), model);
    }

    public static class OnCalendarChooseEvent {
        public Calendar calendar;
        public String id;
        public boolean success;

        public OnCalendarChooseEvent() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    /**
     * Declared without a thread mode, so EventBus delivers it on the posting thread.
     */
    @Subscribe
    public void onCalendarChooseEvent(OnCalendarChooseEvent event) {
        // An unsuccessful choice returns before the lookup, so its entry stays in
        // calendarCallbacks until onCatalystInstanceDestroy clears the map.
        if (!event.success) {
            return;
        }

        Callback callback = calendarCallbacks.get(event.id);
        if (callback != null) {
            WritableNativeMap writableMap = new WritableNativeMap();
            // The time goes out as a double because the bridge map has no long type, and null is
            // passed in place of a status map.
            writableMap.putDouble("date", event.calendar.getTimeInMillis());
            invokeCallback(callback, null, writableMap);
        }

        calendarCallbacks.remove(event.id);
    }


    /**
     * Target of convertToPOJO for showCalendar; the date longs are turned into Calendar objects by
     * RNUtils.getCalendar, and the two maps are forwarded to the builder as given.
     */
    public static class CalendarParams {
        public Configuration configuration;
        public long selectedDate;
        public long currentDate;
        public long startDate;
        public long endDate;
        public Map<String,String> firstSubTitlesColorForDates;
        public Map<String,String> firstSubTitlesForDates;

        public CalendarParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    /**
     * Optional display settings nested under the configuration key; a field only reaches the
     * builder when its key is present in that nested map.
     */
    public static class Configuration {
        public String title;
        public String subTitle;
        public Boolean isInland;
        public Boolean showFestivalFilter;
        public Boolean showToday;
        public Boolean showHolidayInfo;
        public Map<String,String> dateColors;
        public String tipsMessage;

        public Configuration() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Pending calendar callbacks are dropped along with the React instance they would call
        // into, and the plugin leaves the event bus.
        CtripEventBus.unregister(this);
        calendarCallbacks.clear();
    }
}
