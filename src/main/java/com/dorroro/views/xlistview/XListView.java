/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, and turns touch and scroll
 * events into calls on the IXListViewListener. The header is a LinearLayout holding one TextView,
 * and that TextView's layout height is the only state for how far the header is pulled.
 * onTouchEvent grows or shrinks it while the finger moves, and on release either holds it open
 * while onRefresh runs or collapses it. Loading more starts when the hint in the footer is clicked
 * or when scrolling stops with the last row in view. The caller must end each round with
 * stopRefresh or stopLoadMore, because mPullRefreshing and mPullLoading block new rounds until
 * then.
 */
package com.dorroro.views.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部和加载更多底部的ListView。头部占第0行，条目的position从1开始
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this before it is added to the header, so the header grows
     * slower than the finger: a 50px move adds (int) (50 / 1.8) = 27px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private TextView mHeaderHint;
    /**
     * The pull threshold and the open height while refreshing, 60dp in pixels: at density 2.0 that
     * is 120px, and releasing a header taller than this starts a refresh.
     */
    private int mHeaderHeight;
    private XListViewFooter mFooterView;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * -1 marks that no gesture is being tracked; it is reset on ACTION_UP and ACTION_CANCEL.
     */
    private float mLastY = -1;
    private IXListViewListener mListViewListener;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // 外层按内容测量，提示文字的高度随下拉距离变化
        LinearLayout header = new LinearLayout(context);
        mHeaderHint = new TextView(context);
        mHeaderHint.setGravity(Gravity.CENTER);
        // The hint starts at height 0, so the header row takes no space until a pull gives it
        // height.
        header.addView(mHeaderHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is not selectable and takes adapter position 0, so rows from the caller's
        // adapter begin at position 1.
        addHeaderView(header, null, false);

        mFooterView = new XListViewFooter(context);
        // Clicking the footer hint goes through the same guards as load-on-scroll, so it does
        // nothing while a load or refresh runs or once the bottom is reached.
        mFooterView.getHintView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        // The footer row is always in the list, but its hint stays hidden until
        // setPullLoadEnable(true) is called.
        mFooterView.show(false);
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // When refresh is turned off, the header is also collapsed, so a header pulled open
        // earlier does not stay open.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Enabling or disabling always clears the "reached the bottom" mark, so a list that was at
        // its end can load again.
        mFooterView.isArriveBottom(false);
        mFooterView.show(enable);
    }

    public XListViewFooter getFootView() {
        return mFooterView;
    }

    public void stopRefresh() {
        // Without an active refresh this does nothing, so calling it twice, or before any refresh,
        // leaves the header as it is.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // setNormal shows "load more", or "reached the bottom" if the footer was marked, which
            // lets the caller mark the end before or after stopping.
            mFooterView.setNormal();
        }
    }

    private void setHeaderHeight(int height) {
        // A drag upward can make the computed height negative, so it is clamped at 0, which hides
        // the header.
        height = Math.max(0, height);
        mHeaderHint.getLayoutParams().height = height;
        mHeaderHint.requestLayout();
        // While refreshing, the text stays "refreshing" whatever the height; otherwise it says
        // "release to refresh" only when the height is above the threshold.
        if (mPullRefreshing) {
            mHeaderHint.setText("正在刷新...");
        } else {
            mHeaderHint.setText(height > mHeaderHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        // Loading and refreshing never overlap, and with no listener set nothing starts, so no
        // state is left waiting for a stopLoadMore call that will never come.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing || mFooterView.isArriveBottom()
                || mListViewListener == null) {
            return;
        }
        // The flag is set before onLoadMore is called, so a listener that answers at once and
        // calls stopLoadMore inside the call still clears it.
        mPullLoading = true;
        mFooterView.setLoading();
        mListViewListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The height before this event is read once and used by both the MOVE and UP branches.
        int visibleHeight = mHeaderHint.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE without a recorded DOWN starts from its own position, so its delta is 0
                // instead of a jump measured from -1.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header changes only while the list is scrolled to its top (header row
                // visible) and no refresh runs, and only if it is already open or the finger moves
                // down, so a plain upward scroll leaves it alone.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (visibleHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(visibleHeight + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the header row pinned at the top while it changes height, instead of
                    // letting the list scroll.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // On release a refresh starts only if refresh is enabled, a listener is set and
                // the header is past the threshold; any other open header just collapses to 0.
                if (!mPullRefreshing && visibleHeight > 0) {
                    if (mEnablePullRefresh && visibleHeight > mHeaderHeight && mListViewListener != null) {
                        mPullRefreshing = true;
                        // The header snaps back to exactly the threshold height while refreshing,
                        // whatever height it was pulled to.
                        setHeaderHeight(mHeaderHeight);
                        mListViewListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The event always reaches ListView as well, so normal scrolling and row clicks keep
        // working during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户滑动停止时已到最后一行则加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
