/*
 * Shows six bordered cells for a numeric PIN, with a transparent, cursorless EditText laid over
 * the whole row to take the keyboard input. After each change, the watcher fills one dot per typed
 * digit, passes the current text to the listener, and also reports completion once all six digits
 * are present. clearPassword empties the input while isClearing is set, so the cells clear without
 * notifying the listener.
 */
package com.dorroro.views.gridpassward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一排6个密码格：输入由盖在格子上的透明EditText接收，每格显示一个圆点
 */
public class GridPasswordView extends FrameLayout {

    private static final int PASSWORD_LENGTH = 6;

    private TextView[] mCells = new TextView[PASSWORD_LENGTH];
    private EditText mInputView;
    private boolean isClearing;
    private OnPasswordChangedListener mListener;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        // One density unit, so the cell border is about 1dp wide.
        int stroke = (int) getResources().getDisplayMetrics().density;
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(stroke, Color.GRAY);
            cell.setBackground(border);
            // A zero width with weight 1 shares the row width equally among the six cells.
            row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mCells[i] = cell;
        }
        // The cell row is added first and the EditText last, so the input sits on top and receives
        // the touches.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mInputView = new EditText(context);
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter keeps the text no longer than the number of cells.
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // Transparent text and background with no cursor leave only the cells visible.
        mInputView.setTextColor(Color.TRANSPARENT);
        mInputView.setBackgroundColor(Color.TRANSPARENT);
        mInputView.setCursorVisible(false);
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < PASSWORD_LENGTH; i++) {
                    // Each cell shows a dot for a typed digit; the digits themselves are never
                    // displayed.
                    mCells[i].setText(i < s.length() ? "●" : "");
                }
                // The cells are updated before this check, so clearing still empties them.
                if (isClearing || mListener == null) {
                    return;
                }
                String psw = s.toString();
                mListener.onTextChanged(psw);
                if (psw.length() == PASSWORD_LENGTH) {
                    // Called after onTextChanged, once the sixth digit is in.
                    mListener.onInputFinish(psw);
                }
            }
        });
        addView(mInputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    /** 清空已输入的密码，不回调监听 */
    public void clearPassword() {
        // setText runs afterTextChanged synchronously, so the flag is already set when the watcher
        // checks it, and it is reset right after.
        isClearing = true;
        mInputView.setText("");
        isClearing = false;
    }
}
