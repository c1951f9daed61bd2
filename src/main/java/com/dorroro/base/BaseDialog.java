/*
 * A Dialog subclass that only passes the context to Dialog's constructor.
 */
package com.dorroro.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
