/*
 * Extends SwipeRefreshLayout with load-more at the bottom of the list and a running scroll
 * distance, both driven by the ListView's scroll callbacks. On its first layout it finds a
 * ListView among its direct children and registers itself as that list's scroll listener, so
 * neither feature works before layout or with a list nested deeper. A load shows the footer
 * through setLoading(true) and then calls onLoad. The caller must call setLoading(false) when the
 * load finishes, and report each refresh's item count through getRefreshDataSize so loading stops
 * after a refresh returns nothing.
 */
package com.dorroro.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新 + 滑到底部加载更多，并回报列表已滑动的距离。子View中须有一个ListView
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView mListView;
    private TextView mFooterView;
    /**
     * Set while the footer is shown; it blocks further load requests until cleared.
     */
    private boolean isLoading;
    /**
     * Last state from onScrollStateChanged, used to tell user scrolling apart from callbacks
     * caused by layout.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /** 上次刷新得到的条数，为0时不再加载更多；-1表示还没有刷新过 */
    private int mDataSize = -1;
    /**
     * Heights of the rows seen so far, keyed by adapter position; rows never shown read as 0.
     */
    private SparseIntArray mItemHeights = new SparseIntArray();
    private OnLoadListener mOnLoadListener;
    private OnDistanceListener mOnDistanceListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnDistanceListener {
        void getDistance(int distance);
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new TextView(context);
        mFooterView.setText("正在加载...");
        mFooterView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFooterView.setPadding(0, padding, 0, padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                // Only direct children are checked. Each ListView found gets this as its scroll
                // listener, and the last one found is kept.
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                }
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setOnDistanceListener(OnDistanceListener listener) {
        mOnDistanceListener = listener;
    }

    /** 显示或去掉列表底部的"正在加载..." */
    public void setLoading(boolean loading) {
        isLoading = loading;
        // Before the first layout there is no list, so only the flag is recorded and no footer is
        // shown.
        if (mListView == null) {
            return;
        }
        // The footer is added only when the list has no footer at all, so repeated calls never
        // stack it.
        if (loading && mListView.getFooterViewsCount() == 0) {
            // Passing false makes the footer not selectable, so taps on it do not count as list
            // item clicks.
            mListView.addFooterView(mFooterView, null, false);
        } else if (!loading) {
            mListView.removeFooterView(mFooterView);
        }
    }

    /** 下拉刷新得到的条数：没有数据时不再加载更多，直到下次刷新有数据 */
    public void getRefreshDataSize(int size) {
        // A value of 0 blocks load-more until a later call sets another value; the initial -1
        // leaves it allowed.
        mDataSize = size;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnDistanceListener != null && visibleItemCount > 0) {
            for (int i = 0; i < visibleItemCount; i++) {
                // Records the current height of every visible row, so the distance can include
                // rows that have since scrolled off.
                mItemHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
            }
            // The part of the first visible row hidden above the top, since getTop is 0 or
            // negative here.
            int distance = -view.getChildAt(0).getTop();
            // For example, with rows 0 and 1 recorded as 120 and 80, and row 2 first visible with
            // a top of -30, the distance is 120 + 80 + 30 = 230.
            for (int i = 0; i < firstVisibleItem; i++) {
                distance += mItemHeights.get(i);
            }
            mOnDistanceListener.getDistance(distance);
        }
        // 只在用户滑动到底部时加载，布局变化引起的回调不加载
        if (mOnLoadListener != null && mScrollState != SCROLL_STATE_IDLE && !isLoading && !isRefreshing()
                && mDataSize != 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // This fires when the last row is at least partly visible during user scrolling, with
            // no load or refresh running and the last refresh not empty. setLoading(true) comes
            // first so later scroll callbacks see isLoading and do not load again.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }
}
