/*
 * Builds a metrics record for the CRN layer and hands it to LogUtil.logMetric. The caller's extra
 * info is copied in first, then package ids, product name and instance state from the instance
 * manager are added, so those keys overwrite any same-named extra entries. The string constants
 * are metric names for callers to pass as metricName.
 */
package ctrip.android.reactnative.utils;

import com.facebook.react.ReactInstanceManager;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNURL;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CRNLogUtil
{
  public static final String kCRNLogBindSuccess = "o_crn_bind_success";
  public static final String kCRNLogEmitMsgError = "o_crn_emit_msg_error";
  public static final String kCRNLogExitError = "o_crn_exit_error";
  public static final String kCRNLogFatalError = "o_crn_fatal_error";
  public static final String kCRNLogLoadFailed = "o_crn_load_failed";
  public static final String kCRNLogLoadSuccess = "o_crn_load_success";
  public static final String kCRNLogStartLoad = "o_crn_start_load";
  
  public static void logCRNMetrics(ReactInstanceManager instanceManager, String metricName, Number metricValue, Map<String, ?> extraInfo)
  {
    HashMap logInfo = new HashMap();
    if (extraInfo != null) {
      logInfo.putAll(extraInfo);
    }
    // With a null manager or no CRNInfo, the package and product fields are left out, but
    // "log_from" and the common package id are still added.
    if ((instanceManager != null) && (instanceManager.getCRNInfo() != null))
    {
      ReactInstanceManager.CRNInfo crnInfo = instanceManager.getCRNInfo();
      logInfo.put("inUseCommonPkgId", crnInfo.inUseCommonPkgId);
      logInfo.put("inUsePkgId", crnInfo.inUseProductPkgId);
      String productName = crnInfo.inUseProductName;
      logInfo.put("productName", productName);
      logInfo.put("instanceState", crnInfo.instanceState);
      logInfo.put("inAppPkgId", PackageUtil.inAppPkgIdForProduct(productName));
    }
    logInfo.put("log_from", "crn");
    // A failed lookup of the common package id is swallowed, so the metric is still logged, only
    // without "inAppCommonPkgId".
    try
    {
      String commonPkgId = PackageUtil.inAppPkgIdForProduct(CRNURL.COMMON_PRODUCT_NAME);
      logInfo.put("inAppCommonPkgId", commonPkgId);
    }
    catch (Exception e)
    {
    }
    LogUtil.logMetric(metricName, metricValue, logInfo);
  }
}
