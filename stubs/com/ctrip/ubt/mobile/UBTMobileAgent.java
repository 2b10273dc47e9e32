// Stand-in for the host app's analytics (UBT) agent: the analytics service is not rebuilt; what it
// would send is kept as LogUtil records.
package com.ctrip.ubt.mobile;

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
}
