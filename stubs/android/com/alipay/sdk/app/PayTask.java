/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). Billing stand-in: no
 * Alipay app or service exists here, so every payment ends unpaid, as when the user cancels
 * (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers the order unpaid: resultStatus "6001", an empty result and a memo saying why.
     * Like the SDK call it runs on the caller's worker thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available: the order was not paid.");
        return result;
    }
}
