/*
 * Single-method callback reporting whether an operation succeeded, as a boolean.
 */
package com.dorroro.interfaces;

public interface SuccessCallBack {
    void onSuccess(boolean isSuccess);
}
