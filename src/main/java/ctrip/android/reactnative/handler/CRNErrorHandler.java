/*
 * Routes React Native JS exceptions reported through one shared CRNErrorReportListener into
 * logging and error display. Fatal errors raise an error on the current activity's CRN fragment.
 * In the product environment, logRNErrorMessage flattens each error into a map of message, type
 * and stack frames. logError then adds product and package ids, records a metric and, for types
 * without the 0- prefix, passes the map to UBTMobileAgent.
 */
package ctrip.android.reactnative.handler;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.CRNErrorReportListener;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.base.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理CRN Error
 */
public class CRNErrorHandler {
    /**
     * 实现错误回调接口
     */
    private static CRNErrorReportListener errorReportListener = new CRNErrorReportListener() {
        // Fatal errors are logged only in the product environment, but the on-screen error is
        // raised in every environment whenever the current activity holds a CRN fragment.
        @Override
        public void reportFatalException(String message, ReadableArray stack,
                                         int exceptionId) {
            if (Env.isProductEnv()) {
                logRNErrorMessage(message, stack, "js-fatal-error");
            }
            CRNBaseFragment fragment = CRNBaseFragment
                    .getCRNBaseFragment(CtripBaseApplication.getInstance()
                            .getCurrentActivity());
            if (fragment != null) {
                String errorMessage = "title: " + message + "\nreason: ";
                // If serializing the stack throws, the exception is swallowed and the message ends
                // right after "reason: ".
                try {
                    errorMessage += (stack != null ? JSON.toJSONString(stack)
                            : "unknown-msg");
                } catch (Exception exception) {
                }
                fragment.invokeError(errorMessage, "error-report-fatal");
            }
        }

        // Soft and update errors never reach the fragment, and their 0- prefixed types keep them
        // out of the UBT report.
        @Override
        public void reportSoftException(String message, ReadableArray stack,
                                        int exceptionId) {
            if (Env.isProductEnv()) {
                logRNErrorMessage(message, stack, "0-js-soft-error");
            } else {
                Log.e("Soft Error", message
                        + (stack != null ? JSON.toJSONString(stack) : ""));
            }
        }

        @Override
        public void updateExceptionMessage(String message,
                                           ReadableArray stack, int exceptionId) {
            if (Env.isProductEnv()) {
                logRNErrorMessage(message, stack, "0-js-update-error");
            } else {
                Log.e("Update Error", message
                        + (stack != null ? JSON.toJSONString(stack) : ""));
            }
        }
    };

    /**
     * Does nothing when stack is null, so an error without a stack is not logged at all.
     */
    private static void logRNErrorMessage(String message,
                                          ReadableArray stack, String type) {
        if (stack != null) {

            HashMap<String, Object> info = new HashMap<String, Object>();
            if (stack != null) {
                ArrayList<HashMap<String, Object>> elements = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < stack.size(); i++) {
                    ReadableMap frame = stack.getMap(i);
                    HashMap<String, Object> element = new HashMap<String, Object>();
                    ReadableMapKeySetIterator iterator = frame.keySetIterator();
                    while (iterator.hasNextKey()) {
                        String key = iterator.nextKey();
                        ReadableType valueType = frame.getType(key);
                        // Copies each frame into a plain HashMap. Number values become Double, and
                        // nested maps or arrays fall to the default case, where they are logged
                        // and skipped.
                        switch (valueType) {
                            case Null:
                                element.put(key, null);
                                break;
                            case Boolean:
                                element.put(key, frame.getBoolean(key));
                                break;
                            case Number:
                                element.put(key, frame.getDouble(key));
                                break;
                            case String:
                                element.put(key, frame.getString(key));
                                break;
                            default:
                                LogUtil.f("CRN_ERROR", "Parse call stack Error[key=" + key + "]!");
                                break;
                        }
                    }
                    // Frames with no copyable keys are dropped, and the stack entry is added only
                    // if at least one frame is kept.
                    if (element.size() > 0) {
                        elements.add(element);
                    }
                }
                if (elements.size() > 0) {
                    info.put("stack", elements);
                }
            }
            info.put("message", message);
            info.put("type", type);

            // try to get reactInstanceManager
            CRNBaseFragment fragment = CRNBaseFragment
                    .getCRNBaseFragment(CtripBaseApplication.getInstance()
                            .getCurrentActivity());
            // When a fragment is found, logError takes the product name from its manager, so the
            // call-stack scan runs only when no manager is available.
            ReactInstanceManager manager = fragment != null ? fragment
                    .getReactInstanceManager() : null;
            String productName = manager == null ? productNameFromCRNJSCallStack(stack)
                    : null;
            // Types starting with 0- are not sent to UBT: js-fatal-error gives true, while
            // 0-js-soft-error and 0-js-update-error give false.
            logError(manager, productName, info,
                    type != null && !type.startsWith("0-") ? true : false);
        }
    }

    /**
     * Adds entries to extraInfo in place, so callers must pass a writable map. Outside the product
     * environment it only writes a dev log and returns.
     */
    public static void logError(
            ReactInstanceManager manager,
            String productName,
            Map<String, Object> extraInfo,
            boolean shouldReportToUBT) {
        if (!Env.isProductEnv()) {
            LogUtil.e("CRN_Dev_Error", "product:" + productName + ", info:" + extraInfo.toString());
            return;
        }
        boolean isManagerMode = false;
        // With a manager, the metric goes through CRNLogUtil with mngType 1, and a missing product
        // name is taken from the manager's in-use product.
        if (manager != null) {
            isManagerMode = true;
            extraInfo.put("mngType", "1");
            CRNLogUtil.logCRNMetrics(manager, CRNLogUtil.kCRNLogFatalError, 0,
                    extraInfo);
            if (productName == null && manager.getCRNInfo() != null) {
                productName = manager.getCRNInfo().inUseProductName;
            }
        }

        // Product-specific package ids are added only for a non-empty name, while the common
        // package ids are added on every product-environment call.
        if (!StringUtil.emptyOrNull(productName)) {
            String inUsePkgId = PackageUtil.inUsePkgIdForProduct(productName);
            extraInfo.put("productName", productName);
            extraInfo.put("inUsePkgId", inUsePkgId);
            extraInfo.put("inAppPkgId", PackageUtil.inAppPkgIdForProduct(productName));
        }
        extraInfo.put("inUseCommonPkgId", PackageUtil.inUsePkgIdForProduct(CRNURL.COMMON_PRODUCT_NAME));
        extraInfo.put("inAppCommonPkgId", PackageUtil.inAppPkgIdForProduct(CRNURL.COMMON_PRODUCT_NAME));

        // mngType is set to 2 before the UBT report. The LogUtil metric is written only when no
        // manager was given, so each call writes the fatal metric through one of the two paths.
        extraInfo.put("mngType", "2");
        if (!isManagerMode) {
            LogUtil.logMetric(CRNLogUtil.kCRNLogFatalError, 0, extraInfo);
        }
        if (shouldReportToUBT) {
            UBTMobileAgent.getInstance().wrapReactJSException(extraInfo);
        }
    }

    /**
     * Returns the first product name, other than the common one, that CRNURL derives from a
     * frame's file. If stack is null or no frame yields such a name, the common product name is
     * returned.
     */
    private static String productNameFromCRNJSCallStack(ReadableArray stack) {
        if (stack == null) {
            return CRNURL.COMMON_PRODUCT_NAME;
        }
        String productName = CRNURL.COMMON_PRODUCT_NAME;
        for (int i = 0; i < stack.size(); i++) {
            ReadableMap frame = stack.getMap(i);
            String file = frame.getString("file");
            if (file != null) {
                productName = CRNURL.getProductName(file);
                if (productName != null && !CRNURL.COMMON_PRODUCT_NAME.equalsIgnoreCase(productName)) {
                    return productName;
                }
            }
        }
        return CRNURL.COMMON_PRODUCT_NAME;
    }

    /**
     * Returns the single listener instance, created once when the class loads.
     */
    public static CRNErrorReportListener getErrorReportListener() {
        return errorReportListener;
    }
}
