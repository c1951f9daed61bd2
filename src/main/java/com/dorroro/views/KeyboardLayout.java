/*
 * A LinearLayout that reports the soft keyboard showing or hiding by watching its own height. In
 * an adjustResize window, a large shrink means the keyboard appeared and a large growth means it
 * went away.
 */
package com.dorroro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * 根布局：软键盘弹出（窗口 adjustResize 使高度明显变小）或收起时回调
 */
public class KeyboardLayout extends LinearLayout {

    private OnKeybordChangedListener mListener;

    public interface OnKeybordChangedListener {
        void onChanged(boolean isShow);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeybordChangedListener(OnKeybordChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        // An oldh of 0 is the first layout, and a width change is not caused by the keyboard, so
        // both are ignored; only height changes above 100dp count. For example, going from 1800 to
        // 1000 pixels reports true.
        if (mListener != null && oldh != 0 && w == oldw && Math.abs(h - oldh) > threshold) {
            mListener.onChanged(h < oldh);
        }
    }
}
