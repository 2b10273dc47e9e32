// Stand-in for the host app's action log (UBT) helper: the analytics service is not rebuilt; what
// it would send is kept as LogUtil records.
package ctrip.business.ubt;

import java.util.Map;

import ctrip.foundation.util.LogUtil;

public class CtripActionLogUtil {
    public static void logTrace(String name, Map<String, ?> info) {
        LogUtil.logTrace(name, info);
    }
}
