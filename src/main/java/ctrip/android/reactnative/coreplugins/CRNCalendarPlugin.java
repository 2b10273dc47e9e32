/*
 * Exposes a calendar date picker, and adding events to the device calendar, to JS. showCalendar
 * copies only the request keys that are present into a calendar builder and derives the month
 * count from the chosen bounds. It then stores the callback under a generated id and opens the
 * picker with CRNCalendarFragment. The picked date returns as OnCalendarChooseEvent, which
 * onCalendarChooseEvent matches to the stored callback by id; this subscription is made when
 * getPluginName is called. addEvent writes an event through CtripCalendarEventHelper and returns
 * its JSON reply as a map.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.views.CRNCalendarFragment;
import ctrip.base.ui.ctcalendar.CtripCalendarEventHelper;
import ctrip.base.ui.ctcalendar.CtripCalendarManager;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.crn.utils.RNUtils;
import ctrip.foundation.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class CRNCalendarPlugin implements CRNPlugin, Serializable {

    /**
     * Callbacks waiting for a pick, keyed by the id given to the builder; an entry is removed only
     * when a successful pick for its id arrives.
     */
    private ArrayMap<String, Callback> calendarCallbacks = new ArrayMap<>();

    @Override
    public String getPluginName() {
        CtripEventBus.register(this);
        return "Calendar";
    }

    /**
     * 打开日历
     *
     * @param activity
     * @param functionName
     * @param requestData  {
     *                     startDate: 日历可选起始时间戳,
     *                     endDate: 日历可选结束时间戳,
     *                     currentDate: 当前日期时间戳,
     *                     selectedDate: 选中日期时间戳,
     *                     firstSubTitlesForDates: 日期副标题,
     *                     firstSubTitlesColorForDates: 日期副标题颜色,
     *                     configuration: {
     *                     title: 标题,
     *                     subTitle: 副标题,
     *                     isInland: 是否国内,
     *                     showFestivalFilter: 是否展示节假日筛选,
     *                     showToday: 是否展示today,
     *                     showHolidayInfo: 是否展示假期icon,
     *                     dateColors: 日期颜色,
     *                     tipsMessage: 底部提示信息
     *                     }
     *                     }
     * @param callback
     * @_return_data{date number：选择时间戳}
     */
    @CRNPluginMethod("showCalendar")
    public void showCalendar(Activity activity, String functionName, ReadableMap requestData, Callback callback) {
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(0x3004);

        // Primitive long fields cannot tell an absent key from 0, so each setter below is guarded
        // by hasKey on the raw request map.
        CalendarParams params = ReactNativeJson.convertToPOJO(requestData, CalendarParams.class);

        if (requestData.hasKey("startDate"))
            builder.setmMinDate(RNUtils.getCalendar(params.startDate));
        if (requestData.hasKey("endDate"))
            builder.setmMaxDate(RNUtils.getCalendar(params.endDate));
        if (requestData.hasKey("currentDate"))
            builder.setCurrentDate(RNUtils.getCalendar(params.currentDate));
        if (requestData.hasKey("selectedDate"))
            builder.setmSelectedDate(RNUtils.getCalendar(params.selectedDate));
        if (requestData.hasKey("firstSubTitlesForDates"))
            builder.setFirstSubTitlesForDates(params.firstSubTitlesForDates);
        if (requestData.hasKey("firstSubTitlesColorForDates"))
            builder.setFirstSubTitlesColorForDates(params.firstSubTitlesColorForDates);
        // This reads the builder's bounds after the setters above, so it must stay after them.
        // Without startDate or endDate, it uses whatever bounds the builder already holds.
        int nTotalMonth = DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate);
        builder.setnTotalMonth(nTotalMonth + 1);

        // Configuration flags are Boolean objects, and hasKey is checked on the raw configuration
        // map, so only keys JS actually sent override the builder's defaults.
        Configuration configuration = params.configuration;
        if (configuration != null) {
            ReadableMap configMap = requestData.getMap("configuration");
            if (configMap.hasKey("title"))
                builder.setmTitleText(configuration.title);
            if (configMap.hasKey("subTitle"))
                builder.setSubTitleText(configuration.subTitle);
            if (configMap.hasKey("isInland"))
                builder.setIsInland(configuration.isInland);
            if (configMap.hasKey("showFestivalFilter"))
                builder.setShowHolidayBar(configuration.showFestivalFilter);
            if (configMap.hasKey("showToday"))
                builder.setShowToday(configuration.showToday);
            if (configMap.hasKey("showHolidayInfo"))
                builder.setShowVacationIcon(configuration.showHolidayInfo);
            if (configMap.hasKey("dateColors"))
                builder.setDateColors(configuration.dateColors);
            if (configMap.hasKey("tipsMessage"))
                builder.setTipsMessage(configuration.tipsMessage);
        }
        // Without a callback no id is set and nothing is stored, so a pick from that calendar
        // answers no one.
        if (callback != null) {
            // The id is the prefix plus the current millisecond time; the builder carries it so
            // the reply event can name it.
            String eventId = "CRNCalendar_show_" + System.currentTimeMillis();
            builder.setId(eventId);
            calendarCallbacks.put(eventId, callback);
        }
        builder.setCalendarFragment(CRNCalendarFragment.class);
        CtripCalendarManager.goCalendar(activity, builder.creat());

    }

    @Subscribe
    public void onCalendarChooseEvent(OnCalendarChooseEvent event) {
        // Events without success are ignored and leave their callback stored.
        if (event.success) {
            Callback callback = calendarCallbacks.get(event.id);
            if (callback != null) {
                WritableNativeMap data = new WritableNativeMap();
                // The bridge map has no long setter here, so the millisecond time is sent as a
                // double.
                data.putDouble("date", event.calendar.getTimeInMillis());
                CRNPluginManager.gotoCallback(callback, null, data);
            }
            calendarCallbacks.remove(event.id);
        }
    }

    /**
     * 向日历添加事件
     *
     * @param activity
     * @param functionName
     * @param requestData  {
     *                     title: string,
     *                     desc: string,
     *                     location: string,
     *                     start: 开始时间,
     *                     end: 结束时间,
     *                     hasAlarm: boolean,
     *                     remindMinutes: 提醒时间(分钟)
     *                     }
     * @param callback
     */
    @CRNPluginMethod("addEvent")
    public void addEvent(Activity activity, String functionName, ReadableMap requestData, Callback callback) {
        AddCalendarEventParams params = ReactNativeJson.convertToPOJO(requestData, AddCalendarEventParams.class);

        // A new helper is made for each call with the given activity; its JSON result goes back to
        // JS as a map with a success status.
        JSONObject jsonObject = new CtripCalendarEventHelper(activity)
                .addEvent(params.title, params.desc, params.location
                        , params.start, params.end, params.hasAlarm, params.remindMinutes);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("addEvent"), ReactNativeJson.convertJsonToMap(jsonObject));
    }

    /**
     * Boolean wrappers rather than booleans; each field is read only when its key is in the raw
     * configuration map.
     */
    public static class Configuration {
        public String title;
        public String subTitle;
        public Boolean isInland;
        public Boolean showFestivalFilter;
        public Boolean showToday;
        public Boolean showHolidayInfo;
        public Map<String, String> dateColors;
        public String tipsMessage;
    }

    /**
     * The timestamps are milliseconds and become Calendar values through RNUtils.getCalendar; the
     * two subtitle maps pass straight to the builder.
     */
    public static class CalendarParams {
        public long startDate;
        public long endDate;
        public long currentDate;
        public long selectedDate;
        public Map<String, String> firstSubTitlesForDates;
        public Map<String, String> firstSubTitlesColorForDates;
        public Configuration configuration;
    }

    public static class AddCalendarEventParams {
        public String title;
        public String desc;
        public String location;
        public long start;
        public long end;
        public boolean hasAlarm;
        /**
         * The initial value 10 is what remains when the conversion leaves remindMinutes unset.
         */
        public int remindMinutes = 10;

    }


    /**
     * Reply event handled by onCalendarChooseEvent; id must equal the id set on the builder for
     * the callback to be found.
     */
    public static class OnCalendarChooseEvent {
        public boolean success;
        public Calendar calendar;
        public String id;
    }
}
