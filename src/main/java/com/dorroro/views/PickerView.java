/*
 * A vertical wheel of strings with the selected item centred. Dragging shifts every item by
 * mMoveLen. Once the drag passes half an item height, the selection steps to the neighbouring item
 * and mMoveLen is pulled back by one full item, so the picture stays continuous. Releasing snaps
 * mMoveLen to 0 and reports the selected string. onDraw places every item from mSelected and
 * mMoveLen alone, so those two fields hold all the scroll state.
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

import java.util.List;

/**
 * 滚动选择器：选中项居中放大显示，上下拖动切换，松手后停在最近的一项并回调
 */
public class PickerView extends View {

    private List<String> mDataList;
    /**
     * Index of the centred item. setData resets it to 0, and the move handler keeps it inside the
     * list.
     */
    private int mSelected;
    /**
     * Pixel offset of the drag from the selected item's centred position; a positive value moves
     * items down. It stays within half an item height, except at the first or last item, where no
     * further step is possible.
     */
    private float mMoveLen;
    private float mLastY;
    /**
     * Fixed 44dp spacing between item centres.
     */
    private float mItemHeight;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        for (int i = 0; i < mDataList.size(); i++) {
            // For example, with item height 100, centre 250, selection 3 and offset 20, item 4 is
            // drawn at 250 + 100 + 20 = 370.
            float y = centerY + (i - mSelected) * mItemHeight + mMoveLen;
            // Items more than one item height outside the view are skipped.
            if (y < -mItemHeight || y > getHeight() + mItemHeight) {
                continue;
            }
            // 离中心越远字越小越淡
            float scale = Math.max(0f, 1 - Math.abs(y - centerY) / (getHeight() / 2f + mItemHeight));
            // At the centre the scale is 1, giving 22sp and alpha 255. Scale 0 gives 14sp and
            // alpha 80, reached at half the view height plus one item from the centre.
            mPaint.setTextSize(sp * (14 + 8 * scale));
            mPaint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items there is nothing to select, but the gesture is still consumed.
        if (mDataList == null || mDataList.isEmpty()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the change since the previous event is added, so mLastY must be set on
                // ACTION_DOWN first.
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // 拖过半项时切换选中项
                while (mMoveLen > mItemHeight / 2 && mSelected > 0) {
                    // Dragging down brings the item above to the centre, so the index drops and
                    // the offset loses one item height; with height 100, an offset of 130 becomes
                    // 30.
                    mSelected--;
                    mMoveLen -= mItemHeight;
                }
                // This is the mirror case for dragging up. Both loops use while, so a fast move
                // can cross several items in one event.
                while (mMoveLen < -mItemHeight / 2 && mSelected < mDataList.size() - 1) {
                    mSelected++;
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Setting the offset straight to 0 centres the chosen item without animation.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) {
                    // The selection is reported on every release, even if it did not change.
                    mSelectListener.onSelect(mDataList.get(mSelected));
                }
                break;
        }
        return true;
    }
}
