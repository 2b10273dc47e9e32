/*
 * Builds per-product context maps for React Native log records and sends metric events through
 * LogUtil. Caller-supplied extra fields are merged over the common product fields before logging.
 */
package ctrip.crn.utils;

import ctrip.android.view.h5.util.H5Global;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class CRNLogUtil {
    // 开始拉取RN资源
    public static final String kCRNLogStartLoad = "o_crn_start_load";
    // 拉取RN资源失败
    public static final String kCRNLogLoadFailed = "o_crn_load_failed";
    // 拉取RN资源成功
    public static final String kCRNLogLoadSuccess = "o_crn_load_success";
    // CRNFatalError
    public static final String kCRNLogFatalError = "o_crn_fatal_error";
    // CRN 退出异常
    public static final String kCRNLogExitError = "o_crn_exit_error";
    // CRN 发送消息异常
    public static final String kCRNLogEmitMsgError = "o_crn_emit_msg_error";

    /**
     * Returns null for a null or empty productName. Otherwise it returns a new map holding the
     * product name and the two package ids that H5Global looks up for that product.
     */
    public static HashMap<String, Object> commonInfoForRNLog(String productName) {
        HashMap<String, Object> infoJson = null;
        if (!StringUtil.emptyOrNull(productName)) {
            infoJson = new HashMap<String, Object>();
            infoJson.put("productName", productName);
            infoJson.put("inAppPkgId", H5Global.inAppPkgIdForProduct(productName));
            infoJson.put("inUsePkgId", H5Global.inUseH5PackageIdForProduct(productName));
        }
        return infoJson;
    }

    public static void logCRNMetrics(String productName, String metric, Number value, HashMap<String, Object> extJson) {
        // A metric with no name or no product is dropped without logging.
        if (StringUtil.emptyOrNull(metric) || StringUtil.emptyOrNull(productName))
            return;
        HashMap<String, Object> infoJson = commonInfoForRNLog(productName);
        // The check above already rules out a null result from commonInfoForRNLog, but this keeps
        // infoJson non-null regardless.
        if (null == infoJson) {
            infoJson = new HashMap<>();
        }
        if (null != extJson) {
            // Extra entries are copied after the common fields, so an extJson key such as
            // "productName" overwrites the common value; extJson itself is left unchanged.
            for (String key : extJson.keySet()) {
                infoJson.put(key, extJson.get(key));
            }
        }
        LogUtil.logMetric(metric, value, infoJson);
    }
}
