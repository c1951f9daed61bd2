/*
 * A vertical strip of # and the letters A to Z, split into cells of equal height. A touch selects
 * the cell under the finger, highlights it and reports its letter. onTouchEvent updates
 * mTouchIndex, which onDraw reads to choose the highlight color. The listener is called only when
 * the cell changes, not on every move event, and lifting or cancelling the touch clears the
 * highlight without a callback.
 */
package com.dorroro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：触摸或滑过字母时回调该字母
 */
public class IndexedView extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted letter, or -1 while no touch is in progress.
     */
    private int mTouchIndex = -1;
    private OnTouchIndexChangeListener mListener;

    public interface OnTouchIndexChangeListener {
        void onTouchIndexChange(String letter);
    }

    public IndexedView(Context context) {
        this(context, null);
    }

    public IndexedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchIndexChangeListener(OnTouchIndexChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the view height.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouchIndex ? Color.rgb(0x3F, 0x8E, 0xF7) : Color.DKGRAY);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
            // the middle of the cell.
            float baseline = cellHeight * i + cellHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps the touch height to a cell. For example, on a 540-pixel view with 27
                // letters, y = 45 gives 45 * 27 / 540 = 2, which is B.
                int index = (int) (event.getY() * LETTERS.length / getHeight());
                // Clamping keeps the index in range when the finger slides above or below the view
                // during a move.
                index = Math.max(0, Math.min(index, LETTERS.length - 1));
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchIndexChange(LETTERS[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchIndex = -1;
                invalidate();
                break;
        }
        // Always consuming the event keeps the move and up events of the same gesture coming to
        // this view.
        return true;
    }
}
