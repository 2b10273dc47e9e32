// Stand-in for the host app's calendar request: the dates, texts and colours of the calendar
// screen, the fragment class that draws it and the id its pick is answered with.
package ctrip.base.ui.ctcalendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

public class CtripCalendarModel implements Serializable {
    Calendar minDate;
    Calendar maxDate;
    Calendar currentDate;
    Calendar selectedDate;
    int totalMonth;
    String title;
    String subTitle;
    String tipsMessage;
    String id;
    Class<?> calendarFragment;
    private Map<String, String> firstSubTitlesForDates;
    private Map<String, String> firstSubTitlesColorForDates;
    private Map<String, String> dateColors;

    public Map<String, String> getFirstSubTitlesForDates() {
        return firstSubTitlesForDates;
    }

    public Map<String, String> getFirstSubTitlesColorForDates() {
        return firstSubTitlesColorForDates;
    }

    public Map<String, String> getDateColors() {
        return dateColors;
    }

    public String getTipsMessage() {
        return tipsMessage;
    }

    public String getId() {
        return id;
    }

    public static class CalendarSelectExchangeModelBuilder {
        private final CtripCalendarModel model = new CtripCalendarModel();
        public Calendar mMinDate;
        public Calendar mMaxDate;

        /** The type is the host's calendar kind (single date here). */
        public CalendarSelectExchangeModelBuilder(int calendarType) {
        }

        public CalendarSelectExchangeModelBuilder setmMinDate(Calendar date) {
            mMinDate = date;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMaxDate(Calendar date) {
            mMaxDate = date;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCurrentDate(Calendar date) {
            model.currentDate = date;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmSelectedDate(Calendar date) {
            model.selectedDate = date;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setFirstSubTitlesForDates(Map<String, String> subTitles) {
            model.firstSubTitlesForDates = subTitles;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setFirstSubTitlesColorForDates(Map<String, String> colors) {
            model.firstSubTitlesColorForDates = colors;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setDateColors(Map<String, String> colors) {
            model.dateColors = colors;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setnTotalMonth(int months) {
            model.totalMonth = months;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmTitleText(String title) {
            model.title = title;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setSubTitleText(String subTitle) {
            model.subTitle = subTitle;
            return this;
        }

        /** Domestic or not: the host's holiday data differs; no holidays are shown here. */
        public CalendarSelectExchangeModelBuilder setIsInland(boolean inland) {
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowHolidayBar(boolean show) {
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowToday(boolean show) {
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowVacationIcon(boolean show) {
            return this;
        }

        public CalendarSelectExchangeModelBuilder setTipsMessage(String tips) {
            model.tipsMessage = tips;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setId(String id) {
            model.id = id;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarFragment(Class<?> fragmentClass) {
            model.calendarFragment = fragmentClass;
            return this;
        }

        public CtripCalendarModel creat() {
            model.minDate = mMinDate;
            model.maxDate = mMaxDate;
            return model;
        }
    }
}
