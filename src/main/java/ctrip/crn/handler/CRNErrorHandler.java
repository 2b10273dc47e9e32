/*
 * Turns JavaScript error reports from the React Native bridge into a flat map and hands it to
 * UBTMobileAgent's wrapReactJSException. A single static listener, returned by
 * getErrorReportListener, routes fatal and soft reports into logRNErrorMessage, labelled "Fatal"
 * or "Soft"; message updates are ignored. logRNErrorMessage copies the scalar values of each stack
 * frame and takes the first frame's file to derive a product name. When a name is found, it logs a
 * metric and then merges common module info into the map before the map is sent.
 */
package ctrip.crn.handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.CRNErrorReportListener;

import ctrip.crn.CRNURL;
import ctrip.crn.utils.CRNLogUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRNErrorHandler {

    /**
     * Stateless shared listener: both report callbacks log locally first, then pass a label that
     * ends up in the map's "type" entry.
     */
    private static CRNErrorReportListener errorReportListener = new CRNErrorReportListener() {
        @Override
        public void reportFatalException(String message, ReadableArray stack, int exceptionId) {
            LogUtil.e("Fatal Error:", message);
            logRNErrorMessage(message, stack, exceptionId, "Fatal");
        }

        @Override
        public void reportSoftException(String message, ReadableArray stack, int exceptionId) {
            LogUtil.e("Soft Error:", message);
            logRNErrorMessage(message, stack, exceptionId, "Soft");
        }

        // Updates to an existing exception are dropped, and nothing is logged or forwarded for
        // them.
        @Override
        public void updateExceptionMessage(String message, ReadableArray stack, int exceptionId) {

        }

    };

    public static void logRNErrorMessage(String message, ReadableArray stack, int exceptionId, String type) {
        // A null stack ends processing, so nothing at all reaches the agent for an error without a
        // stack.
        if (stack == null) {
            return;
        }
        String fileName = null;
        HashMap<String, Object> map = new HashMap<>();
        if (stack != null) {
            List<Map<String, Object>> stackArray = new ArrayList<>();
            for (int i = 0; i < stack.size(); i++) {
                ReadableMap stackItem = stack.getMap(i);
                // Only the first frame's file is kept, because the product name is derived from it
                // below; an empty stack leaves fileName null and skips the metric step.
                if (i == 0) {
                    fileName = stackItem.getString("file");
                }
                Map<String, Object> oneRowMap = new HashMap<>();
                ReadableMapKeySetIterator mapKeySetIterator = stackItem.keySetIterator();
                while (mapKeySetIterator.hasNextKey()) {
                    String key = mapKeySetIterator.nextKey();
                    ReadableType valueType = stackItem.getType(key);
                    // Only scalar values are copied, and Number becomes Double; nested maps or
                    // arrays fall to the default branch, which logs the key and skips it.
                    switch (valueType) {
                        case Null:
                            oneRowMap.put(key, null);
                            break;
                        case Boolean:
                            oneRowMap.put(key, stackItem.getBoolean(key));
                            break;
                        case Number:
                            oneRowMap.put(key, stackItem.getDouble(key));
                            break;
                        case String:
                            oneRowMap.put(key, stackItem.getString(key));
                            break;
                        default:
                            LogUtil.f("CRN_ERROR", "Parse call stack Error[key=" + key + "]!");
                            break;
                    }
                }
                // Frames with no copyable keys are dropped, and the "stack" entry is left out
                // entirely when no frame remains.
                if (oneRowMap.size() > 0) {
                    stackArray.add(oneRowMap);
                }
            }
            if (stackArray.size() > 0) {
                map.put("stack", stackArray);
            }
        }

        map.put("message", message);
        map.put("execptionId", exceptionId);
        map.put("type", type);
        map.put("errorFrom", "JSCodeExecute");

        // The metric and the common info both depend on resolving a product name from the top
        // frame's file; otherwise the map is sent with only message, id, type, errorFrom and any
        // stack.
        if (fileName != null) {
            String moduleName = CRNURL.getProductName(fileName);
            if (moduleName != null) {
                CRNLogUtil.logCRNMetrics(moduleName, CRNLogUtil.kCRNLogFatalError, 0, map);
                Map<String, Object> infoMap = CRNLogUtil.commonInfoForRNLog(moduleName);
                if (infoMap != null) {
                    // Common info is merged after the metric call, and its keys overwrite
                    // same-named entries such as "message" or "type".
                    for (String key : infoMap.keySet()) {
                        map.put(key, infoMap.get(key));
                    }
                }
            }
        }
        // Reached on every path with a non-null stack, whether or not a module name was found.
        UBTMobileAgent.getInstance().wrapReactJSException(map);
    }

    public static CRNErrorReportListener getErrorReportListener() {
        return errorReportListener;
    }
}
