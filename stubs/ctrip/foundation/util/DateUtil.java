// Stand-in for the host app's date helpers.
package ctrip.foundation.util;

import java.util.Calendar;

public class DateUtil {
    /** How many months lie between the two dates' months (0 for the same month or a missing date). */
    public static int getCalenderMonthDuration(Calendar start, Calendar end) {
        if (start == null || end == null) {
            return 0;
        }
        return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    }
}
