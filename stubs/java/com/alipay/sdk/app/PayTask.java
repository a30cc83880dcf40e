// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), written for this project's callers.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * No payment is made: payV2 answers "6001" (the user cancelled), so nothing is ever paid.
 */
public class PayTask {

    /** The status payV2 answers. Only test code may change it. */
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "6001".equals(resultStatus) ? "用户取消支付" : "");
        return result;
    }
}
