/*
 * A TextView fixed at two lines that ends overflowing text with an ellipsis. Both constructors
 * apply this, because the one-argument form delegates to the two-argument one.
 */
package com.dorroro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 列表中商品功能介绍：最多两行，超出部分以省略号结尾
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
