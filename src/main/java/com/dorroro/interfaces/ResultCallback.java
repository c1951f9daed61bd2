/*
 * Callback that hands back a SuccessCallBack together with a reason string.
 */
package com.dorroro.interfaces;

public interface ResultCallback {
    void onResultCallBack(SuccessCallBack successCallBack, String reason);
}
