/*
 * Draws a horizontal progress bar split by its percentage text: a filled bar from the left edge up
 * to the text, then the text, then an unfilled bar to the right edge. setProgress clamps the value
 * to 0..mMax and redraws. onDraw places the text so that its start moves from the left padding at
 * 0 to where the text and its gaps just fit against the right edge at mMax. The view's height is
 * the taller of the bar and the text line.
 */
package com.dorroro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorroro.interfaces.OnProgressBarListener;

/**
 * 带百分比数字的进度条：已完成部分 + "NN%" + 未完成部分
 */
public class NumberProgressBar extends View {

    private int mMax = 100;
    /**
     * Always within 0..mMax after setProgress. mMax stays positive because setMax ignores values
     * of 0 or less, so onDraw never divides by zero.
     */
    private int mProgress;
    private Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBarHeight;
    /**
     * Gap kept on each side of the percentage text.
     */
    private float mOffset;
    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarHeight = dp(2);
        mOffset = dp(3);
        mReachedPaint.setColor(Color.rgb(0x3F, 0x8E, 0xF7));
        mUnreachedPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        mTextPaint.setColor(Color.rgb(0x3F, 0x8E, 0xF7));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
        if (mListener != null) {
            // The listener is called on every set, even when the value did not change.
            mListener.onProgressChange(mProgress, mMax);
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text's line height is normally taller than the 2dp bar, so it usually decides the
        // height.
        int height = (int) (Math.max(mBarHeight, mTextPaint.descent() - mTextPaint.ascent()) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The long multiply stops progress * 100 from overflowing for large values; for example,
        // 37 of 200 gives 3700 / 200 = 18%.
        String text = (int) (mProgress * 100L / mMax) + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The track space left after the text and both gaps is shared out in proportion to
        // progress. For example, with no padding, width 500, text 30 and gaps of 6, progress 50 of
        // 100 starts the text at (500 - 30 - 12) / 2 = 229.
        float textStart = left + (right - left - textWidth - mOffset * 2) * mProgress / mMax;
        // At 0 progress no filled bar is drawn and no leading gap is added, so the text starts
        // right at the left padding.
        if (textStart > left) {
            canvas.drawRect(left, centerY - mBarHeight / 2, textStart, centerY + mBarHeight / 2, mReachedPaint);
            textStart += mOffset;
        }
        canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        // The unfilled bar begins one gap after the text. At full progress this lands exactly on
        // the right edge, so nothing is drawn.
        float unreachedStart = textStart + textWidth + mOffset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mUnreachedPaint);
        }
    }
}
