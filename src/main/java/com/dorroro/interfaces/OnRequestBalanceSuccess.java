package com.dorroro.interfaces;

/**
 * 余额请求结果监听
 *
 */
public interface OnRequestBalanceSuccess {
    /**
     * 余额请求完成后回调
     *
     */
    public void onRequestBalanceSuccess(boolean isSuccess);
}
