/*
 * Bridges a JS "regularPay" request to the native payment flow and reports the outcome through the
 * JS callback. executePay converts the token, extend and orderSummary maps to JSON on a new
 * thread, then posts a PayRunnable through UiHandler. That runnable validates the parameters and
 * builds a payment Bundle through Bus calls, creates an ICtripPayCallBack and commits a
 * CtripPayProxy on the current activity. The pay callbacks turn the returned Bundle into result
 * JSON and pass it to invokeCallback, together with a status map carrying a PayStateCode.
 * Validation failures show a toast with a "P"-prefixed code and never call back.
 */
package ctrip.android.reactnative.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.activity.task.UiHandler;
import ctrip.android.pay.bus.CtripPayProxy;
import ctrip.android.pay.bus.component.CtripPayException;
import ctrip.android.pay.bus.initpay.ICtripPayCallBack;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNPayPlugin extends CRNPlugin {
    private static final String TAG = "CRNPayPlugin";

    /**
     * Keys read from the JS parameter map; each value is read with getMap, so it must itself be a
     * map.
     */
    private static final String PARAM_TYPE_TOKEN = "token";
    private static final String PARAM_TYPE_EXTEND = "extend";
    private static final String PARAM_TYPE_ORDER_SUMMARY = "orderSummary";

    /**
     * Values sent as "status" in the maps returned to JS; SUCCESS equals the 0 that
     * buildSuccessMap already writes.
     */
    public class PayStateCode {
        // 支付结果
        public static final int SUCCESS = 0;            // 支付成功
        public static final int FAILED = 1;             // 支付失败
        public static final int CANCEL = 2;             // 支付取消
        public static final int THIRD_CANCEL = 3;       // 第三方支付取消
    }

    public class PayParamVerifyCode {
        /**
         * Shown in the toast as P10, both when the token is missing and when
         * payment/buildPayBundle yields no Bundle.
         */
        public static final int ERR_EMPTY_TOKEN = 10;         // token为空
    }

    @Override
    public String getPluginName() {
        return "Pay";
    }

    @Override
    public void callFunction(String functionName, ReadableMap parameters, Callback callback) {
        // Only regularPay is handled; any other function name is ignored and its callback is never
        // invoked.
        if(isFunctionMatch(functionName, "regularPay")) {
            executePay(functionName, parameters, callback);
        }
    }

    // 调用支付
    private void executePay(final String function, final ReadableMap param, final Callback callback) {
        // The map-to-JSON conversion runs on a fresh thread, and the pay steps are then handed to
        // UiHandler.post.
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject extend = null, token = null, orderSummary = null;

                if (param != null) {
                    ReadableMap tokenMap = null, extendMap = null, orderSummaryMap = null;
                    if (param.hasKey(PARAM_TYPE_TOKEN)) {
                        tokenMap = param.getMap(PARAM_TYPE_TOKEN);
                    }
                    if (param.hasKey(PARAM_TYPE_EXTEND)) {
                        extendMap = param.getMap(PARAM_TYPE_EXTEND);
                    }
                    if (param.hasKey(PARAM_TYPE_ORDER_SUMMARY)) {
                        orderSummaryMap = param.getMap(PARAM_TYPE_ORDER_SUMMARY);
                    }

                    // The three maps are converted only when a token map is present. Without it
                    // all three stay null and processTheParam shows the empty-token toast. extend
                    // and orderSummary may still be null when a token is present.
                    if(tokenMap != null) {
                        extend = parseMapToJson(extendMap);
                        token = parseMapToJson(tokenMap);
                        orderSummary = parseMapToJson(orderSummaryMap);
                    }
                }

                // Posted even when every value is null, so validation and its toast always happen
                // inside PayRunnable.
                UiHandler.post(new PayRunnable(extend, token, orderSummary, function, callback));
            }
        }.start();
    }

    /**
     * Carries the converted parameters and the JS callback from the worker thread to the posted
     * pay step.
     */
    private class PayRunnable implements Runnable {
        JSONObject extend;
        JSONObject token;
        JSONObject orderSummary;
        String function;
        Callback callback;

        PayRunnable(JSONObject extend, JSONObject token, JSONObject orderSummary, String function, Callback callback) {
            this.extend = extend;
            this.token = token;
            this.orderSummary = orderSummary;
            this.function = function;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null Bundle means validation has already shown a toast; the pay flow is then not
            // started and JS is not called back.
            Bundle payBundle = processTheParam(extend, token, orderSummary);
            if(payBundle != null) {
                ICtripPayCallBack payCallBack = createPayCallback(function, callback);
                excutePayTransaction(payBundle, payCallBack, function, callback);
            }
        }
    }

    // 调用支付接口; if starting the pay flow throws, JS is answered with FAILED
    private void excutePayTransaction(Bundle payBundle, ICtripPayCallBack payCallBack, String function, Callback callback) {
        CtripPayProxy ctripPayProxy = CtripPayProxy.initPay(payBundle, payCallBack);
        // When initPay gives no proxy, the request ends silently and JS gets no callback.
        if (ctripPayProxy == null) {
            return;
        }
        try {
            // commit uses whichever activity the application reports as current at this moment.
            ctripPayProxy.commit(CtripBaseApplication.getInstance().getCurrentActivity());
        } catch (CtripPayException e) {
            e.printStackTrace();
            invokeCallback(callback, CRNPlugin.buildFailedMap(PayStateCode.FAILED, function, "pay failed"), null);
        }
    }

    // 校验支付参数并创建支付Bundle，校验失败时提示错误信息并返回null
    private Bundle processTheParam(JSONObject extendParam, JSONObject payParam, JSONObject orderSummary) {
        // payParam is the token JSON; it is null when the token map was missing or could not be
        // converted.
        if (payParam != null) {
            // 检查当前参数完整性并优先显示错误信息
            String busErrorCode = (String) Bus.callData(CtripBaseApplication.getInstance().getCurrentActivity(), "payment/verifyPayParam", extendParam, payParam, "");
            // A null or empty code from payment/verifyPayParam means the parameters passed. Any
            // other value becomes the toast code, so code X is shown as (PX).
            if(StringUtil.emptyOrNull(busErrorCode)) {
                // 将requestid写入订单摘要
                if(orderSummary != null) {
                    try {
                        // optString does not throw when the token has no requestid, so the key is
                        // still written into the summary.
                        orderSummary.put("requestid", payParam.optString("requestid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 创建支付Bundle
                Bundle payBundle = (Bundle) Bus.callData(CtripBaseApplication.getInstance().getCurrentActivity(), "payment/buildPayBundle", extendParam, payParam, orderSummary);
                // A missing Bundle is reported with the same empty-token code 10 as a missing
                // token.
                if(payBundle == null) {
                    showErrorInfo(PayParamVerifyCode.ERR_EMPTY_TOKEN);
                } else {
                    return payBundle;
                }
            } else {
                showErrorInfo(busErrorCode);
            }
        } else {
            showErrorInfo(PayParamVerifyCode.ERR_EMPTY_TOKEN);
        }

        return null;
    }

    /**
     * Every JS reply from the pay flow goes through this callback, and function is echoed in each
     * status map.
     */
    private ICtripPayCallBack createPayCallback(final String function, final Callback callback) {
        return new ICtripPayCallBack() {
            @Override
            public void ctripPaySuccess(Activity activity, Bundle bundle) {
                // A null result Bundle produces no JS callback at all.
                if (bundle != null) {
                    JSONObject resultJson = buildSuccessResultJson(bundle);
                    WritableNativeMap status = CRNPlugin.buildSuccessMap(function);
                    status.putInt("status", PayStateCode.SUCCESS);
                    invokeCallback(callback, status, resultJson);
                }
            }

            @Override
            public boolean ctripPayFailed(Activity activity, Bundle bundle, int resultCode, String errMsg) {
                if (bundle == null) {
                    return false;
                }

                JSONObject errorResultJson;
                // Codes of 100 and above are reported with status FAILED, plus ErrorCode and
                // ErrorMessage in the result; for example, resultCode 120 gives ErrorCode 120.
                // Only code 4 makes this method return true. Every other code below 100 returns
                // false and sends nothing to JS.
                if (resultCode >= 100) {
                    errorResultJson = buildFailResultJson(bundle, resultCode, errMsg);
                    WritableNativeMap status = CRNPlugin.buildFailedMap(PayStateCode.FAILED, function, "pay failed");
                    invokeCallback(callback, status, errorResultJson);
                } else if (resultCode == 4) {
                    // 返回码为4时按支付成功返回结果
                    JSONObject successResultJson = buildSuccessResultJson(bundle);
                    WritableNativeMap status = CRNPlugin.buildSuccessMap(function);
                    invokeCallback(callback, status, successResultJson);
                    return true;
                }

                return false;
            }

            @Override
            public void ctripPayCancel(Activity activity, int busType) {
                // Cancel is reported with status 2 and no result object, and unlike the other
                // callbacks it does not depend on a Bundle.
                WritableNativeMap status = CRNPlugin.buildFailedMap(PayStateCode.CANCEL, function, "pay cancel");
                invokeCallback(callback, status, null);
            }

            @Override
            public void thirdPaySuccess(Activity activity, Bundle bundle) {
                // Third-party success sends the same result JSON as ctripPaySuccess, with the
                // status 0 set by buildSuccessMap.
                if (bundle != null) {
                    JSONObject successResultJson = buildSuccessResultJson(bundle);
                    WritableNativeMap status = CRNPlugin.buildSuccessMap(function);
                    invokeCallback(callback, status, successResultJson);
                }
            }

            @Override
            public void thirdPayFail(Activity activity, Bundle bundle) {
                if (bundle != null) {
                    // Third-party failure and third-party cancel are both reported as
                    // THIRD_CANCEL, with only the base result fields.
                    JSONObject resultJson = buildCancelResultJson(bundle);
                    WritableNativeMap status = CRNPlugin.buildFailedMap(PayStateCode.THIRD_CANCEL, function, "third pay cancel");
                    invokeCallback(callback, status, resultJson);
                }
            }

            @Override
            public void thirdPayCancel(Activity activity, Bundle bundle) {
                if (bundle != null) {
                    JSONObject resultJson = buildCancelResultJson(bundle);
                    WritableNativeMap status = CRNPlugin.buildFailedMap(PayStateCode.THIRD_CANCEL, function, "third pay cancel");
                    invokeCallback(callback, status, resultJson);
                }
            }
        };
    }

    /**
     * Returns the base fields plus payType. If the base fields cannot be built the result is null;
     * if only payType fails, the base fields are still returned.
     */
    private JSONObject buildSuccessResultJson(Bundle bundle) {
        JSONObject resultJson = null;

        try {
            resultJson = buildBaseResultJson(bundle);
            resultJson.put("payType", buildSelectPayTypeList(bundle));
        } catch (Exception e) {
            // ignore
        }

        return resultJson;
    }

    /**
     * Returns null when the base fields cannot be built, and JS then receives only the status map.
     */
    private JSONObject buildFailResultJson(Bundle bundle, int errorCode, String errorMessage) {
        JSONObject resultJson = null;

        try {
            resultJson = buildBaseResultJson(bundle);
            resultJson.put("ErrorCode", errorCode);
            resultJson.put("ErrorMessage", errorMessage);
        } catch (Exception e) {
            // ignore
        }

        return resultJson;
    }

    private JSONObject buildCancelResultJson(Bundle bundle) {
        JSONObject resultJson = null;

        try {
            resultJson = buildBaseResultJson(bundle);
        } catch (Exception e) {
            // ignore
        }

        return resultJson;
    }

    /**
     * Reads the order fields from the pay Bundle; externalNo and billNo both come from
     * order_external_no, defaulting to empty. price is order_main_amount passed through PriceType
     * for display. A JSONException is rethrown unchecked, so the callers' catch blocks turn it
     * into a null result.
     */
    private JSONObject buildBaseResultJson(Bundle bundle) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("orderID", bundle.getLong("order_id"));
            resultJson.put("externalNo", bundle.getString("order_external_no", ""));
            resultJson.put("billNo", bundle.getString("order_external_no", ""));
            resultJson.put("busType", bundle.getInt("order_businesstype"));
            resultJson.put("price", new PriceType(bundle.getInt("order_main_amount")).getPriceValueForDisplay());

            return resultJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Translates the select_pay_type bits into payType. Bits 2, 4 and 16 carry over unchanged, bit
     * 1 only when amount_giftcard is positive, and bit 32 becomes 8 only when amount_wallet is
     * positive. For example, 0x23 with amount_wallet 500 and amount_giftcard 0 gives 2 | 8 = 10.
     */
    private int buildSelectPayTypeList(Bundle bundle) {
        int selectPayTypeList = 0;

        if (bundle != null) {
            int selectPayType = bundle.getInt("select_pay_type");
            if ((selectPayType & 0x2) == 2) selectPayTypeList |= 2;
            if ((selectPayType & 0x4) == 4) selectPayTypeList |= 4;
            if (((selectPayType & 0x1) == 1) && (bundle.getInt("amount_giftcard") > 0)) selectPayTypeList |= 1;
            if ((selectPayType & 0x10) == 16) selectPayTypeList |= 16;
            if (((selectPayType & 0x20) == 32) && (bundle.getInt("amount_wallet") > 0)) selectPayTypeList |= 8;
        }
        return selectPayTypeList;
    }

    /**
     * Sends the status alone when there is no result JSON, otherwise the status and the converted
     * result; a null callback is skipped.
     */
    private void invokeCallback(Callback callback, WritableNativeMap status, JSONObject result) {
        if (callback != null) {
            if (result != null) {
                callback.invoke(status, getResultInfo(result));
            } else {
                callback.invoke(status);
            }
        }
    }

    // 转换结果
    private WritableNativeMap getResultInfo(JSONObject result) {
        // Returns null if conversion fails, and JS then receives the status and a null second
        // argument.
        WritableNativeMap resultMap = null;
        try {
            resultMap = ReactNativeJson.convertJsonToMap(result);
        } catch (Exception ignored) {
        }
        return resultMap;
    }

    // 转换参数
    private JSONObject parseMapToJson(ReadableMap params) {
        // A null map, or one that fails to convert, yields null.
        JSONObject result = null;
        try {
            if(params != null) {
                result = ReactNativeJson.convertMapToJson(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showErrorInfo(String errorCode) {
        // The code follows "P", so code 10 is shown as (P10).
        CommonUtil.showToast("系统繁忙，请稍后重试(P" + errorCode + ")");
    }

    private void showErrorInfo(int errorCode) {
        showErrorInfo(String.valueOf(errorCode));
    }
}
