// Stand-in for the Alipay SDK's PayTask: no payment is made, so every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next pay() returns this result, once. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /**
     * Returns at once, while Alipay's pay blocks until the user has finished paying.
     */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : UNPAID;
            nextResult = null;
            return result;
        }
    }
}
