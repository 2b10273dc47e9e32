// Stand-in for the host app's log and analytics helper. Logs go to android.util.Log; metrics and
// traces are kept in memory (getRecords) where a run or a test reads them, in place of the
// analytics service. The xlg (extra logging) switch is a setting: system property crn.xlg or
// setXlgEnabled.
package ctrip.foundation.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUtil {
    /** One recorded metric or trace. */
    public static class Record {
        public final String kind;
        public final String name;
        public final Number value;
        public final Map<String, Object> info;

        Record(String kind, String name, Number value, Map<?, ?> info) {
            this.kind = kind;
            this.name = name;
            this.value = value;
            this.info = new HashMap<>();
            if (info != null) {
                for (Map.Entry<?, ?> e : info.entrySet()) {
                    this.info.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + value + " " + info;
        }
    }

    private static final List<Record> sRecords = new ArrayList<>();
    private static Boolean sXlgEnabled;

    public static boolean xlgEnabled() {
        return sXlgEnabled != null ? sXlgEnabled : Boolean.parseBoolean(System.getProperty("crn.xlg", "false"));
    }

    public static void setXlgEnabled(boolean enabled) {
        sXlgEnabled = enabled;
    }

    public static synchronized void record(String kind, String name, Number value, Map<?, ?> info) {
        Record record = new Record(kind, name, value, info);
        sRecords.add(record);
        Log.i("LogUtil", record.toString());
    }

    public static synchronized List<Record> getRecords() {
        return new ArrayList<>(sRecords);
    }

    public static synchronized List<Record> getRecords(String name) {
        List<Record> result = new ArrayList<>();
        for (Record record : sRecords) {
            if (record.name.equals(name)) {
                result.add(record);
            }
        }
        return result;
    }

    public static synchronized void clearRecords() {
        sRecords.clear();
    }

    public static void logMetric(String name, Number value, Map<?, ?> info) {
        record("metric", name, value, info);
    }

    public static void logMetrics(String name, Number value, Map<?, ?> info) {
        record("metric", name, value, info);
    }

    public static void logMonitor(String name, Number value, Map<?, ?> info) {
        record("monitor", name, value, info);
    }

    public static void logTrace(String name, Map<?, ?> info) {
        record("trace", name, null, info);
    }

    public static void d(String msg) {
        Log.d("LogUtil", String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Throwable tr) {
        Log.d(tag, "", tr);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, Throwable tr) {
        Log.v(tag, "", tr);
    }

    public static void e(String msg) {
        Log.e("LogUtil", String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public static void f(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
