/*
 * A footer row whose only child is a centred hint TextView that shows one of three texts: "load
 * more", "loading" or "reached the bottom". The isArriveBottom flag decides which text setNormal
 * shows and, through XListView.startLoadMore, whether loading may start.
 */
package com.dorroro.views.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XListView的底部："加载更多" / "正在加载..." / "已经到底了"
 */
public class XListViewFooter extends LinearLayout {

    private TextView mHintView;
    private boolean isArriveBottom;

    public XListViewFooter(Context context) {
        super(context);
        mHintView = new TextView(context);
        mHintView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mHintView.setPadding(0, padding, 0, padding);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setNormal();
    }

    /** true：没有更多数据了，显示"已经到底了"且不再加载 */
    public void isArriveBottom(boolean arrive) {
        // Setting the flag also updates the text at once, even while "loading" is shown.
        isArriveBottom = arrive;
        mHintView.setText(arrive ? "已经到底了" : "加载更多");
    }

    boolean isArriveBottom() {
        return isArriveBottom;
    }

    void setNormal() {
        // Restores the idle text after a load, choosing it from the isArriveBottom flag.
        mHintView.setText(isArriveBottom ? "已经到底了" : "加载更多");
    }

    void setLoading() {
        mHintView.setText("正在加载...");
    }

    void show(boolean show) {
        // Only the hint is hidden, so the footer itself stays in the list and still counts as a
        // row.
        mHintView.setVisibility(show ? VISIBLE : GONE);
    }

    TextView getHintView() {
        return mHintView;
    }
}
