package ctrip.android.reactnative.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Small value helpers for what JS passes to native code.
 */
public class RNUtils {

    /**
     * A prop's time string in ms as a long. A missing or unreadable string gives -1, which the
     * date picker takes as "not set".
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The calendar at the given epoch milliseconds, in the device zone, or in GMT+08 when isGMT08
     * is set so that the day is the one JS meant in that zone.
     */
    public static Calendar getCalendar(long millis, boolean isGMT08) {
        Calendar calendar = isGMT08 ? Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")) : Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
