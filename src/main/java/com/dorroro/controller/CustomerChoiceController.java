/*
 * Shows a paged list of customers and hands the one the user taps back to the calling Activity as
 * its result. The first page of ten comes from loadPagerData into mAllDatas, and
 * bindDataToSuccessView then builds the adapter from a copy of that list. Pull-to-refresh and
 * load-more both run GetDataTask, which reads currentPage and isLoadMore when it runs. That means
 * onRefresh and onLoadMore must set these fields before calling loadData. mAllDatas is the list
 * that item clicks index into, so every change made to the adapter is also made to it, in the same
 * order.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.CustomerListBean;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerChoiceController extends BaseController
        implements XListView.IXListViewListener {
    /**
     * Fetches one page of customers from a fixed endpoint and parses the JSON with the base
     * class's Gson into a CustomerListBean.
     */
    private CustomerListProtocol mListProtocol;

    /**
     * Holds the result of the first load; bindDataToSuccessView reads splitPage.totalPage from it,
     * and loadPagerData reports success only when it is non-null with items.
     */
    private CustomerListBean mCustomerListBean;

    /**
     * Every customer loaded so far, in display order; item clicks look up the chosen customer
     * here.
     */
    private List<CustomerListBean.CustomerListItem> mAllDatas;

    private XListView mLv;

    private CustomerChoiceAdapter mAdapter;

    private static final String TAG = CustomerChoiceController.class.getSimpleName();

    /**
     * Tells onPostExecute whether to append the page (true) or replace everything (false).
     */
    private boolean isLoadMore = false;
    /**
     * The page GetDataTask requests next; it is one-based, matching the "1" sent by the first
     * load.
     */
    private int currentPage = 1;
    private int totalPage;

    public CustomerChoiceController(Context context) {
        super(context);
        mListProtocol = new CustomerListProtocol(context);
        mAllDatas = new ArrayList<>();
    }

    @Override
    public View initSuccessView() {
        View view = View.inflate(mContext, R.layout.activity_customer_choice, null);

        mLv = (XListView) view.findViewById(R.id.choice_lv);

        // Load-more starts enabled and is turned off in bindDataToSuccessView when there is only
        // one page.
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        mLv.setXListViewListener(this);

        return view;
    }

    /**
     * Always asks for page 1 with ten rows. It returns EMPTY for a null bean or an empty item list
     * and FAILED on any exception. On success the items are added to mAllDatas without clearing it
     * first.
     */
    @Override
    public int loadPagerData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("pageNumber", "1");
        params.put("pageSize", "10");

        try {
            mCustomerListBean = mListProtocol.loadDataFromNetWork(params);
            if (mCustomerListBean == null) {
                return STATE_PAGER_LOAD_EMPTY;
            }
            if (mCustomerListBean.item == null || mCustomerListBean.item.size() == 0) {
                return STATE_PAGER_LOAD_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
        mAllDatas.addAll(mCustomerListBean.item);
        return STATE_PAGER_LOAD_SUCCESS;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();


        // Integer.parseInt throws if totalPage is not numeric. A value of 3 keeps load-more on,
        // while 1 turns it off.
        totalPage = Integer.parseInt(mCustomerListBean.splitPage.totalPage);
        mLv.setPullLoadEnable(totalPage > 1);
        // The adapter gets its own copy, so later changes to mAllDatas must also be pushed to the
        // adapter through addAdapterData or setChangeAdapterData.
        mAdapter = new CustomerChoiceAdapter(mContext, new ArrayList<>(mAllDatas));
        mLv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        super.initEvent();

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries the name, an empty phone and the customer's ids, then the
                // Activity closes with RESULT_OK.
                Intent intent = new Intent();

                // position is shifted by one because of the list header
                LogUtils.d(TAG, "此时的cName是多少"+mAllDatas.get(position - 1).cName);
                intent.putExtra("cName", mAllDatas.get(position - 1).cName);
                intent.putExtra("cPhone", "");
                intent.putExtra("cid", mAllDatas.get(position - 1).ids);
                ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always goes back to page 1 in replace mode.
        isLoadMore = false;
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Increments before the request, so after the first load the next request is for page 2.
        currentPage++;
        loadData();
    }

    /**
     * Stops both indicators whichever one was running; onPostExecute calls it first, so the
     * spinner stops even when the result is null.
     */
    public void stopLoad() {
        mLv.stopRefresh();
        mLv.stopLoadMore();
    }

    private void loadData() {
        new GetDataTask().execute();
    }

    public void update() {
        loadData();
    }

    /**
     * Fetches currentPage in the background and returns null on any exception; onPostExecute runs
     * on the UI thread and merges the page into mAllDatas and the adapter.
     */
    private class GetDataTask extends AsyncTask<Void, Void, CustomerListBean> {

        @Override
        protected CustomerListBean doInBackground(Void... params) {
            HashMap<String, String> param = new HashMap<>();

            param.put("sessionKey", UserBean.getInstance().getSessionKey());

            param.put("pageNumber", currentPage + "");
            param.put("pageSize", 10 + "");
            CustomerListBean bean = null;
            try {
                bean = mListProtocol.loadDataFromNetWork(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(CustomerListBean result) {
            stopLoad();

            // Load-more appends to both lists. A null result or null item list shows the
            // no-more-customers toast, while an empty item list appends nothing and shows no
            // toast.
            if (isLoadMore) {
                if (result != null && result.item != null) {
                    mAllDatas.addAll(result.item);
                }
                if (result != null && result.item != null && mAdapter != null) {
                    mAdapter.addAdapterData(result.item);
                } else {
                    ToastUtils.showToast("没有更多客户", mContext);
                }
            } else {
                // Refresh clears mAllDatas first, so a failed refresh leaves it empty and the
                // empty view is shown.
                mAllDatas.clear();
                if (result != null && result.item != null) {
                    mAllDatas.addAll(result.item);
                    // Applies the same one-page rule as bindDataToSuccessView, based on the
                    // refreshed totalPage.
                    mLv.setPullLoadEnable(Integer.parseInt(result.splitPage.totalPage) <= 1 ? false : true);
                }
                // Replaces the adapter data only when there is at least one item; otherwise
                // triggerEmptyView takes over the screen.
                if (result != null && mAdapter != null &&
                        result.item != null && result.item.size() != 0) {
                    mAdapter.setChangeAdapterData(result.item);
                    mAdapter.notifyDataSetChanged();
                } else {
                    triggerEmptyView();
                }
            }
            super.onPostExecute(result);
        }
    }

    private class CustomerListProtocol extends BaseProtocal<CustomerListBean> {
        public CustomerListProtocol(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            return "https://www.market.example/api/customer/getCustomerList";
        }

        @Override
        public CustomerListBean processJson(String jsonString) {
            return mGson.fromJson(jsonString, CustomerListBean.class);
        }
    }

    /**
     * Puts each customer's name in the time view of the shared item_commu_history row and leaves
     * the content view blank.
     */
    class CustomerChoiceAdapter extends SelfBaseAdapter<CustomerListBean.CustomerListItem> {

        public CustomerChoiceAdapter(Context context, List<CustomerListBean.CustomerListItem> list) {
            super(context, list);
        }

        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, CustomerListBean.CustomerListItem data, int position) {
            TextView mTv_time = (TextView) viewHolder.getView(R.id.item_tv_time);
            TextView mTv_content = (TextView) viewHolder.getView(R.id.item_tv_content);
            mTv_time.setText(data.cName);
            mTv_content.setText("");
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_commu_history;
        }
    }
}
