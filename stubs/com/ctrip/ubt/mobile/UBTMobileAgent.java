// Stand-in for the host app's analytics (UBT) agent: the analytics service is not rebuilt; what it
// would send is kept as LogUtil records. The current page is the last page logged (a "page"
// record), or none.
package com.ctrip.ubt.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.foundation.util.LogUtil;

public class UBTMobileAgent {
    private static final UBTMobileAgent INSTANCE = new UBTMobileAgent();

    public static UBTMobileAgent getInstance() {
        return INSTANCE;
    }

    public void wrapReactJSException(Map<String, ?> info) {
        LogUtil.logTrace("ubt_react_js_exception", info);
    }

    public Map<String, Object> getCurrentPage() {
        List<LogUtil.Record> records = LogUtil.getRecords();
        for (int i = records.size() - 1; i >= 0; i--) {
            LogUtil.Record record = records.get(i);
            if (record.kind.equals("page")) {
                Map<String, Object> page = new HashMap<>();
                page.put("page", record.name);
                page.put("info", record.info);
                return page;
            }
        }
        return null;
    }
}
