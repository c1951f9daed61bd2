/*
 * Builds an order string from an AliyOrderBean and hands it to a PayRunnable on the shared pool,
 * passing itself as the result callback. PayRunnable later reports the raw result text through
 * onResultCallBack. That method extracts the resultStatus and always calls the caller's
 * SuccessCallBack exactly once with the outcome.
 */
package com.dorroro.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dorroro.base.MyApplication;
import com.dorroro.beans.AliyOrderBean;
import com.dorroro.interfaces.PayType;
import com.dorroro.interfaces.ResultCallback;
import com.dorroro.interfaces.SuccessCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 描述：支付宝支付，生成订单信息后交给PayRunnable调起支付宝，
 * 结果状态9000为支付成功，结果在主线程回调
 */

public class AliyPay implements ResultCallback {

    private static final String PARTNER = "YOUR_PARTNER_ID";
    private static final String SELLER = "YOUR_SELLER_ACCOUNT";
    private static final String HOST = "https://www.shop.example";

    /** 必须是Activity */
    private Context context;
    private AliyOrderBean bean;
    private Handler mHandler = MyApplication.getMainHandler();

    public AliyPay(Context context, AliyOrderBean bean) {
        this.context = context;
        this.bean = bean;
    }

    public void pay(SuccessCallBack successCallBack) {
        // getOrderInfo runs on the calling thread before the task is queued, so a generated order
        // number is fixed at this moment.
        ThreadPoolUtils.getInstance().addTask(new PayRunnable(context, getOrderInfo(), this, successCallBack));
    }

    /**
     * 订单信息，充值没有订单号时按时间生成
     */
    private String getOrderInfo() {
        String outTradeNo = bean.getOrderNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            // A 14-digit timestamp followed by an unpadded random number below 10000, so the
            // generated number is 15 to 18 characters long.
            outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())
                    + new Random().nextInt(10000);
        }
        // Recharges send their notification to the recharge-result path; every other type uses the
        // order pay-result path.
        String notifyUrl = HOST + (bean.getType() == PayType.RECHARGE ? "/api/user/saveRechargeResult" : "/api/order/payResult");
        StringBuilder sb = new StringBuilder();
        // Each value is wrapped in double quotes, and the pairs are joined by & in a fixed order.
        sb.append("partner=\"").append(PARTNER).append("\"");
        sb.append("&seller_id=\"").append(SELLER).append("\"");
        sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
        sb.append("&subject=\"").append(bean.getSubject()).append("\"");
        sb.append("&body=\"").append(bean.getBody()).append("\"");
        sb.append("&total_fee=\"").append(bean.getPrice()).append("\"");
        sb.append("&notify_url=\"").append(notifyUrl).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    @Override
    public void onResultCallBack(final SuccessCallBack successCallBack, String reason) {
        String resultStatus = null;
        if (reason != null) {
            // reason is split on ';', and the value of the resultStatus part is taken from between
            // its first '{' and last '}', so resultStatus={9000} gives 9000. A later resultStatus
            // part overwrites an earlier one, and a null reason leaves resultStatus null, which
            // counts as failure.
            for (String part : reason.split(";")) {
                if (part.startsWith("resultStatus=")) {
                    resultStatus = part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
                }
            }
        }
        final boolean isSuccess = "9000".equals(resultStatus);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                successCallBack.onSuccess(isSuccess);
            }
        });
    }
}
