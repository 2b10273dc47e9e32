// Stand-in for the Alipay SDK's payment task: there is no payment service here, so every payment
// answers unpaid, in the SDK's result format (resultStatus 6001: the payment did not happen).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={unpaid: no payment service};result={}";
    }
}
