// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no Alipay app or server here, so a payment is never made: every pay answers resultStatus 6001 (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers Alipay's result text "resultStatus={..};memo={..};result={..}". Unsigned order info
 * answers 4000 (order error); signed order info answers 6001 (the user cancelled), so nothing is
 * ever paid. Only a test may set another answer, for the next payment alone.
 */
public class PayTask {

    private static String nextStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores the activity and isShowPayLoading and shows nothing, unlike the SDK, which opens
     * Alipay's payment screen from that activity.
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || !orderInfo.contains("&sign=\"")) {
            return result("4000", "订单信息错误");
        }
        String status = takeNextStatus();
        if (status != null) {
            return result(status, "");
        }
        return result("6001", "用户中途取消");
    }

    /** Tests only: the next pay answers this resultStatus (e.g. "9000"), once. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeNextStatus() {
        String status = nextStatus;
        nextStatus = null;
        return status;
    }

    private static String result(String status, String memo) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
