/*
 * Opens a native calendar picker configured from JS parameters, and adds events to the device
 * calendar. showCalendar stores the JS callback in calendarCallbacks under a generated id and
 * passes that id to the calendar model. The reply arrives later as an OnCalendarChooseEvent on
 * CtripEventBus, which looks the callback up by id and removes it. Events are delivered only after
 * getPluginName has registered this instance on the bus.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.views.CRNCalendarFragment;
import ctrip.base.ui.ctcalendar.CtripCalendarEventHelper;
import ctrip.base.ui.ctcalendar.CtripCalendarManager;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 日历服务
 */
public class CRNCalendarPlugin implements CRNPlugin, Serializable {

    // 作为日历组件回调
    private ArrayMap<String, Callback> calendarCallbacks = new ArrayMap<>();

    @Override
    public String getPluginName() {
        // Registration happens as a side effect of asking for the name, and onCalendarChooseEvent
        // depends on it.
        CtripEventBus.register(this);
        return "Calendar";
    }

    @CRNPluginMethod("showCalendar")
    public void showCalendar(final Activity activity, final String funcName, final ReadableMap param, final Callback callback) {

        // A null POJO means the param map could not be converted, and the call is answered with
        // failure.
        CalendarParams params = ReactNativeJson.convertToPOJO(param, CalendarParams.class);
        if (params == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(funcName, "Parameters is illegal!"));
            return;
        }
        // 构建日历的交互Model
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(
                12292);

        // 配置
        boolean isGMT08 = false;
        // Values come from the POJO, but presence is tested on the raw configuration map. A
        // Boolean or long left at its default cannot be told apart from one that was sent.
        Configuration configuration = params.configuration;
        ReadableMap configMap = null;
        if (configuration != null) {
            configMap = param.getMap("configuration");
            // hasKey is evaluated first. An absent isGMT08 short-circuits to false before the null
            // Boolean would be unboxed.
            isGMT08 = configMap.hasKey("isGMT08") && configuration.isGMT08;
        }

        // 起始日期
        boolean hasStart = param.hasKey("startDate");
        // Absent long fields are 0 in the POJO, so the raw hasKey decides whether a date is
        // applied at all.
        if (hasStart) {
            builder.setmMinDate(RNUtils.getCalendar(params.startDate, isGMT08));
        }
        // 终止日期
        boolean hasEnd = param.hasKey("endDate");
        if (hasEnd) {
            builder.setmMaxDate(RNUtils.getCalendar(params.endDate, isGMT08));
        }

        // 当前时间
        boolean hasCurrent = param.hasKey("currentDate");
        if (hasCurrent) {
            builder.setCurrentDate(RNUtils.getCalendar(params.currentDate, isGMT08));
        } else {
            // 为空设置给当前时间
            builder.setCurrentDate(RNUtils.getCalendar(System.currentTimeMillis(), isGMT08));
        }

        // 已选时间
        boolean hasSelected = param.hasKey("selectedDate");
        if (hasSelected) {
            builder.setmSelectedDate(RNUtils.getCalendar(params.selectedDate, isGMT08));
        }

        // 价格
        boolean hasPrices = param.hasKey("firstSubTitlesForDates");
        if (hasPrices) {
            builder.setFirstSubTitlesForDates(params.firstSubTitlesForDates);
        }

        // 价格颜色
        boolean hasPricesColor = param.hasKey("firstSubTitlesColorForDates");
        if (hasPricesColor) {
            builder.setFirstSubTitlesColorForDates(params.firstSubTitlesColorForDates);
        }

        // 根据起始日期和结束日期，计算日历当中需要显示几个月的日历框
        builder.setnTotalMonth(DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate) + 1);

        // 配置表
        if (configuration != null && configMap != null) {
            // 标题
            boolean hasTitle = configMap.hasKey("title");
            if (hasTitle) {
                builder.setmTitleText(configuration.title);
            }

            // 副标题
            boolean hasSubTitle = configMap.hasKey("subTitle");
            if (hasSubTitle) {
                builder.setSubTitleText(configuration.subTitle);
            }

            // 国内日历
            boolean hasIsInland = configMap.hasKey("isInland");
            if (hasIsInland) {
                builder.setIsInland(configuration.isInland);
            }

            // 假日筛选条
            boolean hasShowHolidayBar = configMap.hasKey("showFestivalFilter");
            if (hasShowHolidayBar) {
                builder.setShowHolidayBar(configuration.showFestivalFilter);
            }

            // 是否显示今天
            boolean hasShowToday = configMap.hasKey("showToday");
            if (hasShowToday) {
                builder.setShowToday(configuration.showToday);
            }

            // 是否显示假日信息
            boolean hasShowHoliday = configMap.hasKey("showHolidayInfo");
            if (hasShowHoliday) {
                builder.setShowVacationIcon(configuration.showHolidayInfo);
            }
            // 日期颜色
            boolean hasDateColor = configMap.hasKey("dateColors");
            if (hasDateColor) {
                builder.setDateColors(configuration.dateColors);
            }
            // 设置无假日筛选时提示内容
            boolean hasTips = configMap.hasKey("tipsMessage");
            if (hasTips) {
                builder.setTipsMessage(configuration.tipsMessage);
            }
        }

        // 回调ID 以CRNCalendar_show_打头
        if (callback != null) {
            // The key carries the current milliseconds. Two calls in the same millisecond get the
            // same key, and the later callback replaces the earlier one. With a null callback no
            // id is set on the model.
            String cbKey = "CRNCalendar_show_" + System.currentTimeMillis();
            builder.setId(cbKey);
            calendarCallbacks.put(cbKey, callback);
        }

        // 自定义日历的Fragment
        builder.setCalendarFragment(CRNCalendarFragment.class);

        // 跳转日历
        CtripCalendarManager.goCalendar(activity, builder.creat());

    }

    @CRNPluginMethod("addEvent")
    public void addEvent(Activity activity, String funcName, ReadableMap param, Callback callback) {
        // The same failure check as showCalendar applies when conversion returns null.
        AddCalendarEventParams params = ReactNativeJson.convertToPOJO(param, AddCalendarEventParams.class);
        if (params == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(funcName, "Parameters is illegal!"));
            return;
        }
        CtripCalendarEventHelper eventHelper = new CtripCalendarEventHelper(activity);
        // remindMinutes starts at 10 in the POJO, and the remaining fields go to the helper
        // unchanged.
        JSONObject result = eventHelper.addEvent(params.title, params.desc, params.location, params.start, params.end, params.hasAlarm, params.remindMinutes);
        // This call always reports success, under the fixed name "addEvent" rather than funcName.
        // The helper's JSON result is converted and returned as data.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("addEvent"), ReactNativeJson.convertJsonToMap(result));
    }

    @Subscribe
    public void onCalendarChooseEvent(OnCalendarChooseEvent event) {
        // Unsuccessful events are ignored and leave their callback in the map. Successful ones
        // remove their entry even if no callback was stored.
        if (event.success) {
            Callback callback = calendarCallbacks.get(event.id);
            if (callback != null) {
                WritableNativeMap writableMap = new WritableNativeMap();
                // The time goes out as a double because JS numbers are doubles. Epoch milliseconds
                // stay exact well below 2^53.
                writableMap.putDouble("date", event.calendar.getTimeInMillis());
                CRNPluginManager.gotoCallback(callback, null, writableMap);
            }
            calendarCallbacks.remove(event.id);
        }
    }

    /**
     * The four dates are epoch milliseconds. Presence is checked on the raw map, not on these
     * fields.
     */
    public static class CalendarParams {
        public long startDate; // 开始日历
        public long endDate; // 结束日历
        public long currentDate; // 当前日历
        public long selectedDate; // 选中日历
        public Map<String, String> firstSubTitlesForDates; // 左下展示内容价格
        public Map<String, String> firstSubTitlesColorForDates; // 颜色
        public Configuration configuration; // 配置表
    }

    /**
     * The flags are boxed Booleans, so fields absent from JSON stay null rather than false.
     */
    public static class Configuration {
        public String title; // 标题
        public String subTitle; // 副标题
        public Boolean isInland; // 是否是国内日历
        public Boolean showFestivalFilter; // 是否显示假日筛选条
        public Boolean showToday; // 是否显示今天
        public Boolean showHolidayInfo; // 是否显示假日信息
        public Map<String, String> dateColors; // 日期的文字色值
        public String tipsMessage; // 未选节日筛选提示文案
        public Boolean isGMT08; // 是否需要根据GMT08时间解析
    }


    public static class AddCalendarEventParams {
        public String title;
        public String desc;
        public String location;
        public long start;
        public long end;
        public boolean hasAlarm;
        public int remindMinutes = 10;
    }

    /**
     * id must equal the key stored by showCalendar for the callback to be found.
     */
    public static class OnCalendarChooseEvent {
        public String id;
        public Calendar calendar;
        public boolean success;
    }
}
