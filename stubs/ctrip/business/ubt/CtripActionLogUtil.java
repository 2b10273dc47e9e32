// Stand-in for the host app's action log (UBT) helper: the analytics service is not rebuilt; what
// it would send is kept as LogUtil records (kinds trace, code, page, jslog, order). The last page
// logged is the UBT agent's current page.
package ctrip.business.ubt;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.LogUtil;

public class CtripActionLogUtil {
    public static void logTrace(String name, Map<String, ?> info) {
        LogUtil.logTrace(name, info);
    }

    public static void logCode(String code, Map<String, ?> info) {
        LogUtil.record("code", code, null, info);
    }

    public static void logPage(String page, Map<String, ?> info) {
        LogUtil.record("page", page, null, info);
    }

    public static void trackJSLog(String code, Map<String, ?> info) {
        LogUtil.record("jslog", code, null, info);
    }

    public static void logOrder(String orderID, String pageName, Map<String, ?> info) {
        Map<String, Object> order = new HashMap<>();
        if (info != null) {
            order.putAll(info);
        }
        order.put("pageName", pageName);
        LogUtil.record("order", orderID, null, order);
    }
}
