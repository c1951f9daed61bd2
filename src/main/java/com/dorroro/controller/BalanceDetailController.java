/*
 * Lists account balance records page by page, filtered by a type code picked from a drop-down
 * popup. loadPagerData fetches the first page in one call. bindDataToSuccessView then shows it and
 * creates the adapter over beanList. Later pages, pull-to-refresh and type changes go through
 * refreshData on an AsyncTask, which updates the same beanList and notifies that adapter.
 * currentType, currentPage and totalPage are shared by these paths: a type change or refresh
 * resets currentPage to 1, and scrolling to the bottom advances it while it is below totalPage.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.adapters.BalanceDetailListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.AccountDetailBean;
import com.dorroro.beans.BalanceDetailBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.BalanceDetailProtocol;
import com.dorroro.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BalanceDetailController extends BaseController {
    //    Type	String	类型:1.收入，2.支出，3充值，4:提现
//    pageSize
//    pageNumber
    private TextView txtDetailType;
    private TextView txtBack;
    private ListView listView;
    private SwipeRefreshLayout refreshableView;

    private PopupWindow balanceTypeWindow;

    /**
     * Type code sent as the type parameter. "0" selects every type and is the initial filter.
     */
    private String currentType = "0";
    /**
     * 1-based page number: page 1 replaces the contents of beanList, and higher pages append to
     * it.
     */
    private int currentPage = 1;
    /**
     * Page count from the last response that carried a split page. It starts at 0, so no further
     * page is requested until a response sets it.
     */
    private int totalPage;
    private BalanceDetailBean detailBean;
    private BalanceDetailProtocol protocol;
    /**
     * Backing list handed to the adapter. Both load paths change it in place rather than replacing
     * it, so the adapter keeps seeing the current records.
     */
    private ArrayList<AccountDetailBean> beanList = new ArrayList<>();
    private BalanceDetailListAdapter adapter;

    //PopupWindow
    private LinearLayout lineAll;
    private LinearLayout lineIncome;
    private LinearLayout lineCash;
    private LinearLayout linePay;
    private LinearLayout lineRecharge;
    private ImageView imgAll;
    private ImageView imgIncome;
    private ImageView imgCash;
    private ImageView imgRecharge;
    private ImageView imgPay;

    public BalanceDetailController(Context context) {
        super(context);
        protocol = new BalanceDetailProtocol(context);
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_balance_detail, null, false);
        txtDetailType = (TextView) view.findViewById(R.id.balance_detail_activity_txt_detail_type);
        txtBack = (TextView) view.findViewById(R.id.balance_detail_activity_txt_back);
        listView = (ListView) view.findViewById(R.id.balance_detail_activity_lv_detail);
        refreshableView = (SwipeRefreshLayout) view.findViewById(R.id.balance_detail_activity_refresh_view);

        //pop
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_balance_detail_type_select, null, false);
        imgAll = (ImageView) contentView.findViewById(R.id.balance_detail_type_activity_img_all);
        imgIncome = (ImageView) contentView.findViewById(R.id.balance_detail_type_activity_img_income);
        imgCash = (ImageView) contentView.findViewById(R.id.balance_detail_type_activity_img_cash);
        imgRecharge = (ImageView) contentView.findViewById(R.id.balance_detail_type_activity_img_recharge);
        imgPay = (ImageView) contentView.findViewById(R.id.balance_detail_type_activity_img_pay);

        lineAll = (LinearLayout) contentView.findViewById(R.id.balance_detail_type_activity_line_all);
        lineIncome = (LinearLayout) contentView.findViewById(R.id.balance_detail_type_activity_line_income);
        lineCash = (LinearLayout) contentView.findViewById(R.id.balance_detail_type_activity_line_cash);
        linePay = (LinearLayout) contentView.findViewById(R.id.balance_detail_type_activity_line_pay);
        lineRecharge = (LinearLayout) contentView.findViewById(R.id.balance_detail_type_activity_line_recharge);

        // The popup spans the full width and sizes its height to its content.
        balanceTypeWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        balanceTypeWindow.setContentView(contentView);
        balanceTypeWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        balanceTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        return view;
    }

    @Override
    public int loadPagerData() {
        // Pages are requested 10 records at a time, with the current type, page number and session
        // key.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", currentType);
        params.put("pageSize", "10");
        params.put("pageNumber", currentPage + "");
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        int result;

        try {
            // The result is kept in detailBean for bindDataToSuccessView. A null bean, a missing
            // item or list, or a list of size 0 all count as empty; any exception counts as
            // failed.
            detailBean = protocol.loadDataFromNetWork(params);
            if (detailBean == null) {
                result = STATE_PAGER_LOAD_EMPTY;
            } else if(detailBean.getItem() == null || detailBean.getItem().getDetailList() == null || detailBean.getItem().getDetailList().size() < 1) {
                result = STATE_PAGER_LOAD_EMPTY;
            }else{
                result = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = STATE_PAGER_LOAD_FAILED;
        }

        return result;
    }

    /**
     * Reloads currentPage for currentType off the main thread. A response with a split page sets
     * totalPage, so a new type or a refresh pages by its own count.
     */
    private void refreshData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", currentType);
        param.put("pageSize", "10");
        param.put("pageNumber", currentPage + "");
        param.put("sessionKey", UserBean.getInstance().getSessionKey());

        new AsyncTask<HashMap<String, String>, Void, BalanceDetailBean>() {

            @Override
            protected BalanceDetailBean doInBackground(HashMap<String, String>... params) {
                BalanceDetailBean bean = null;
                try {
                    bean = protocol.loadDataFromNetWork(params[0]);
                    // Also replaces detailBean, the bean bindDataToSuccessView reads.
                    detailBean = bean;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(BalanceDetailBean bean) {
                super.onPostExecute(bean);

                // Stops the swipe spinner whatever the result, so a failed refresh does not leave
                // it spinning.
                if (refreshableView.isRefreshing()) {
                    refreshableView.setRefreshing(false);
                }
                // Page 1 clears the list even when bean is null, so a failed refresh or type
                // switch leaves the list empty.
                if (currentPage == 1) {
                    beanList.clear();
                }
                if (bean != null && bean.getItem() != null && bean.getItem().getDetailList() != null) {
                    beanList.addAll(bean.getItem().getDetailList());
                }
                // totalPage is only replaced when the response carries a split page; otherwise the
                // previous count stays.
                if (bean != null && bean.getItem() != null && bean.getItem().getSplitPage() != null) {
                    totalPage = bean.getItem().getSplitPage().getTotalPage();
                }
                // Undoes the scroll listener's increment: for example, a failed request for page 3
                // sets currentPage back to 2.
                if (bean == null && currentPage > 1) {
                    currentPage--;
                }
                // Relies on bindDataToSuccessView having already created the adapter.
                adapter.notifyDataSetChanged();
            }
        }.execute(param);
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();

        if (refreshableView.isRefreshing()) {
            refreshableView.setRefreshing(false);
        }

        // Depends on detailBean and its item being non-null, which a success result from
        // loadPagerData ensures.
        SplitPageBean splitPage = detailBean.getItem().getSplitPage();
        if (splitPage != null) {
            totalPage = splitPage.getTotalPage();
        }

        BalanceDetailBean.Item item = detailBean.getItem();

        if (item != null && item.getDetailList() != null) {
            if (currentPage == 1) {
                beanList.clear();
            }
            beanList.addAll(item.getDetailList());
        }


        // The adapter is created once over beanList; later binds only notify it of changes.
        if (adapter == null) {
            adapter = new BalanceDetailListAdapter(beanList, mContext);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void initEvent() {
        super.initEvent();

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1 with the current type.
                currentPage = 1;
                refreshData();
            }
        });

        // Restores full window opacity however the popup closes, including by a touch outside it.
        balanceTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

        //打开popwindow
        txtDetailType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the activity window to 40% opacity while the popup is open below the type
                // label.
                backgroundAlpha(0.4f);
                balanceTypeWindow.showAsDropDown(v, 0, 0);

            }
        });

        //itemListener
        lineAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five row handlers differ only in which icon gets the choice image (the
                // others get white1) and which type code they set. Each then restarts at page 1,
                // reloads and closes the popup.
                imgCash.setImageResource(R.mipmap.white1);
                imgAll.setImageResource(R.mipmap.choice);
                imgPay.setImageResource(R.mipmap.white1);
                imgIncome.setImageResource(R.mipmap.white1);
                imgRecharge.setImageResource(R.mipmap.white1);

                currentType = "0";
                currentPage = 1;
                refreshData();
                // Dismissing fires the dismiss listener, which restores the window opacity.
                balanceTypeWindow.dismiss();
            }
        });

        lineIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCash.setImageResource(R.mipmap.white1);
                imgAll.setImageResource(R.mipmap.white1);
                imgPay.setImageResource(R.mipmap.white1);
                imgIncome.setImageResource(R.mipmap.choice);
                imgRecharge.setImageResource(R.mipmap.white1);

                currentType = "1";
                currentPage = 1;
                refreshData();
                balanceTypeWindow.dismiss();
            }
        });

        linePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCash.setImageResource(R.mipmap.white1);
                imgAll.setImageResource(R.mipmap.white1);
                imgPay.setImageResource(R.mipmap.choice);
                imgIncome.setImageResource(R.mipmap.white1);
                imgRecharge.setImageResource(R.mipmap.white1);

                currentType = "2";
                currentPage = 1;
                refreshData();
                balanceTypeWindow.dismiss();
            }
        });

        lineRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCash.setImageResource(R.mipmap.white1);
                imgAll.setImageResource(R.mipmap.white1);
                imgPay.setImageResource(R.mipmap.white1);
                imgIncome.setImageResource(R.mipmap.white1);
                imgRecharge.setImageResource(R.mipmap.choice);

                currentType = "3";
                currentPage = 1;
                refreshData();
                balanceTypeWindow.dismiss();
            }
        });

        lineCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCash.setImageResource(R.mipmap.choice);
                imgAll.setImageResource(R.mipmap.white1);
                imgPay.setImageResource(R.mipmap.white1);
                imgIncome.setImageResource(R.mipmap.white1);
                imgRecharge.setImageResource(R.mipmap.white1);

                currentType = "4";
                currentPage = 1;
                refreshData();
                balanceTypeWindow.dismiss();
            }
        });

        //set scrollListener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True when the last adapter item is visible. onScroll stores it, and it is read once
            // scrolling settles.
            private boolean isBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped at the bottom. On the last
                // page, or while totalPage is still 0, it shows a no-more-data toast instead.
                if (isBottom && scrollState == SCROLL_STATE_IDLE) {
                    if (currentPage < totalPage) {
                        // Incremented before the request and set back if it fails, so a failed
                        // page is asked for again on the next scroll.
                        currentPage++;
                        refreshData();
                    } else {
                        ToastUtils.showToast("没有数据了", mContext);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, 5 as the first visible position plus 5 visible items equals 10
                // total, so the bottom is reached. An empty list (0 + 0 == 0) also counts as the
                // bottom.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }

    /**
     * Sets the alpha of the hosting activity's whole window. mContext must be an Activity, or the
     * cast throws.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
