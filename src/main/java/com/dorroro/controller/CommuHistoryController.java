/*
 * Shows and extends the communication records for one customer id in a pull-to-refresh XListView.
 * loadPagerData fetches the first page of ten, and bindDataToSuccessView builds the adapter over
 * mAllDatas and enables load-more only when there is more than one page. Refresh, load-more and a
 * successful send each start GetDataTask. That task reads currentPage and isLoadMore to decide
 * which page to request and whether to append it or replace the list. The send button posts the
 * typed summary through ReportServerProtocol and reloads page one on success.
 */
package com.dorroro.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.CommuHistoryBean;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CommuHistoryProtocol;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.HideInputMethod;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;
import com.dorroro.views.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommuHistoryController extends BaseController implements
        View.OnClickListener, XListView.IXListViewListener {
    private static final String TAG = CommuHistoryController.class
            .getSimpleName();
    private EditText mEt;
    private Button mBt;
    private CommuHistoryProtocol protocol;
    private String id;
    private XListView mLv;
    /**
     * Page count from the first load, used only to decide whether load-more is enabled.
     */
    private int totalPage;
    private LoadingDialog loadingDialog;
    /**
     * Tells GetDataTask whether to append the fetched page or replace the list.
     */
    private boolean isLoadMore = false;
    /**
     * One-based page number sent as pageNumber; it resets to 1 on refresh and after a send, and
     * grows by one on each load-more.
     */
    private int currentPage = 1;

    public CommuHistoryController(Context context, String id) {
        super(context);
        protocol = new CommuHistoryProtocol(context);
        this.id = id;
        loadingDialog = new LoadingDialog(context);
        // Created before any load, so loadPagerData can add to it and the adapter is handed this
        // same list.
        mAllDatas = new ArrayList<CommuHistoryBean.CommuHistoryItem>();
    }

    private CommuHistoryBean commuBean;
    private List<CommuHistoryBean.CommuHistoryItem> mAllDatas;

    @Override
    public View initSuccessView() {
        View view = View.inflate(mContext, R.layout.activity_commu_history,
                null);
        mEt = (EditText) view.findViewById(R.id.commu_et_content);
        mBt = (Button) view.findViewById(R.id.commu_bt_send);
        mBt.setOnClickListener(this);
        mLv = (XListView) view.findViewById(R.id.communicate_lv);
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        mLv.setXListViewListener(this);
        return view;
    }

    @Override
    public int loadPagerData() {
        int state = STATE_PAGER_LOAD_FAILED;
        HashMap<String, String> param = new HashMap<>();
        param.put("cIds", id);
        param.put("pageSize", "10");
        param.put("pageNumber", "1");
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        try {
            commuBean = protocol.loadDataFromNetWork(param);
            if (commuBean == null) {
                state = STATE_PAGER_LOAD_EMPTY;
            } else {
                // Appends the first page; on success the records end up in mAllDatas.
                mAllDatas.addAll(commuBean.item);
                state = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    private CommuHistoryAdapter mAdapter;

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        if (commuBean != null) {
            totalPage = commuBean.splitPage.getTotalPage();
        }
        // For example, a total of 3 pages enables pulling for more, while 1 or 0 disables it.
        mLv.setPullLoadEnable(totalPage <= 1 ? false : true);
        if (mAdapter == null) {
            mAdapter = new CommuHistoryAdapter(mContext, mAllDatas);
            mLv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty rejects only empty text, so text made of spaces still gets sent.
        String content = mEt.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("对不起，沟通内容不能为空", mContext);
            return;
        }
        // The dialog shown here is dismissed in both branches of the send task's result.
        HideInputMethod.hide(v);
        loadingDialog.freedomShow();
        postCommunicateContent(content, id);
    }

    private void postCommunicateContent(String content, String cIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("summary", content);
        params.put("cIds", cIds);
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        // The post runs on a background thread, and the result is handled on the UI thread.
        new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {
            @Override
            protected ReportResultBean doInBackground(
                    HashMap<String, String>... params) {
                ReportResultBean bean = null;
                String path = new StringBuffer().append("https://www.shop.example")
                        .append("/api/customer/saveCommunication").toString();
                ReportServerProtocol protocol = new ReportServerProtocol(
                        mContext);
                protocol.setUrl(path);
                try {
                    bean = protocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);
                // Success requires code "0"; page one is then reloaded so the new record appears.
                // The box is cleared only on success, so failed text stays for another try.
                if (reportResultBean != null && reportResultBean.getCode().equals("0")) {
                    loadingDialog.dismiss();
                    isLoadMore = false;
                    currentPage = 1;
                    loadData();
                    mEt.setText("");
                } else {
                    ToastUtils.showToast("对不起，提交失败", mContext);
                    loadingDialog.dismiss();
                }
            }
        }.execute(params);
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always returns to page one and replaces the list.
        isLoadMore = false;
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the fetch, so the task requests it.
        isLoadMore = true;
        currentPage++;
        loadData();
    }

    /**
     * Ends both spinners whichever one is running.
     */
    public void stopLoad() {
        mLv.stopRefresh();
        mLv.stopLoadMore();
    }

    private void loadData() {
        new GetDataTask().execute();
    }

    private class GetDataTask extends AsyncTask<Void, Void, CommuHistoryBean> {

        @Override
        protected CommuHistoryBean doInBackground(Void... params) {
            CommuHistoryBean bean = null;
            HashMap<String, String> param = new HashMap<>();
            param.put("cIds", id);
            param.put("pageSize", "10");
            // The current page is read on the background thread when the task runs.
            param.put("pageNumber", "" + currentPage);
            param.put("sessionKey", UserBean.getInstance().getSessionKey());
            try {
                bean = protocol.loadDataFromNetWork(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(CommuHistoryBean result) {
            stopLoad();
            // Load-more with a null result shows a "no more records" toast.
            if (isLoadMore) {
                if (result != null && mAdapter != null) {
                    mAdapter.addAdapterData(result.item);
                } else {
                    ToastUtils.showToast("没有更多沟通记录", mContext);
                }
            } else {
                // Refresh clears the list, refills it and recomputes load-more from the new page
                // count.
                mAllDatas.clear();
                if (result != null) {
                    mAllDatas.addAll(result.item);
                    mLv.setPullLoadEnable(result.splitPage.getTotalPage() <= 1 ? false : true);
                }
                // Shows the empty view when the fetch failed, no adapter exists yet, or the page
                // has no records.
                if (result == null || mAdapter == null || result.item.size() == 0) {
                    triggerEmptyView();
                } else {
                    mAdapter.setChangeAdapterData(result.item);
                    mAdapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Binds each record's date and summary into item_commu_history.
     */
    class CommuHistoryAdapter extends SelfBaseAdapter<CommuHistoryBean.CommuHistoryItem> {

        public CommuHistoryAdapter(Context context, List<CommuHistoryBean.CommuHistoryItem> datas) {
            super(context, datas);
        }

        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, CommuHistoryBean.CommuHistoryItem data, int position) {
            TextView mTv_time = (TextView) viewHolder.getView(R.id.item_tv_time);
            TextView mTv_content = (TextView) viewHolder.getView(R.id.item_tv_content);
            mTv_time.setText(data.date);
            mTv_content.setText(data.summary);
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_commu_history;
        }
    }
}
