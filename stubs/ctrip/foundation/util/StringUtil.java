// Stand-in for the host app's string helpers.
package ctrip.foundation.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean emptyOrNull(String s) {
        return isEmpty(s);
    }
}
