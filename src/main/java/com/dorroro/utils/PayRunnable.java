/*
 * Runs one Alipay payment on whatever thread executes it. PayTask.pay is called with the order
 * string, and its raw result goes to ResultCallback together with the SuccessCallBack, which this
 * class never calls itself.
 */
package com.dorroro.utils;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.dorroro.interfaces.ResultCallback;
import com.dorroro.interfaces.SuccessCallBack;

/**
 * 描述：用于支付宝支付网络请求的线程
 */

public class PayRunnable implements Runnable {

    private String payInfo;
    private Context context;
    private ResultCallback callback;
    private SuccessCallBack successCallBack;

    public PayRunnable(Context context,String payInfo,ResultCallback callback,SuccessCallBack successCallBack){
        this.context = context;
        this.callback = callback;
        this.payInfo = payInfo;
        this.successCallBack = successCallBack;
    }


    @Override
    public void run() {
        // The Context must be an Activity, or this cast throws ClassCastException.
        PayTask payTask = new PayTask((Activity) context);
        String res = payTask.pay(payInfo);
        if(callback != null){
            callback.onResultCallBack(successCallBack,res);
        }
    }

}
