// Stand-in for the host app's calendar cells: one day, with its price text and colours.
package ctrip.base.ui.ctcalendar;

import java.util.Calendar;

public class CalendarSelectViewHelper {
    public static class CalendarModel {
        private final Calendar calendar;
        String price;
        int priceColor;
        int dateColor;

        CalendarModel(Calendar calendar) {
            this.calendar = calendar;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPriceColor(int color) {
            this.priceColor = color;
        }

        public void setDateColor(int color) {
            this.dateColor = color;
        }
    }
}
