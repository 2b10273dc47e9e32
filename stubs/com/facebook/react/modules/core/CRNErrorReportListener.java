// Stand-in for the React Native fork: receives the JS errors the bridge reports.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.ReadableArray;

public interface CRNErrorReportListener {
    void reportFatalException(String message, ReadableArray stack, int exceptionId);

    void reportSoftException(String message, ReadableArray stack, int exceptionId);

    void updateExceptionMessage(String message, ReadableArray stack, int exceptionId);
}
