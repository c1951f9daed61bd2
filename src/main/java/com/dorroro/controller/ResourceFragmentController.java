/*
 * Loads the current session's resource orders ten at a time and shows them in a list with
 * pull-to-refresh. loadPagerData fetches the page named by currentPage into bean and returns a
 * pager state, and bindDataToSuccessView then fills the adapter. Later pages and reloads go
 * through refreshData, an AsyncTask that replaces the rows for page 1 and appends them for higher
 * pages. currentPage, totalPage and bean are shared by these paths. Row taps open a detail screen,
 * and the adapter's cancel listener opens a cancel screen for that row's orderIds.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.CancelOrderActivity;
import com.dorroro.activities.ResourceOrderActivity;
import com.dorroro.adapters.ResourceListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.ResourceBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.protocal.ResourceOrderProtocol;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceFragmentController extends BaseController {
    private ListView lvAllOrderList;
    private ResourceListAdapter adapter;
    private ResourceOrderProtocol protocol;
    private SwipeRefreshLayout refreshLayout;
    private ResourceBean bean;
    /**
     * Set only from the first page's splitPage. It stays 0 until then, so reaching the bottom
     * before that shows the toast instead of loading.
     */
    private int totalPage;
    /**
     * One-based page number sent as pageNumber; page 1 means replace the list, any higher page
     * means append.
     */
    private int currentPage = 1;
    private LoadingDialog loadingDialog;
    /**
     * Given to the adapter, so rows can post message 17 to reload from page 1 with the refresh
     * spinner showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    // Resetting to 1 makes bindDataToSuccessView replace the rows rather than
                    // append them.
                    currentPage = 1;
                    refreshLayout.setRefreshing(true);
                    triggerLoadData();
                    break;
            }
        }
    };
    public ResourceFragmentController(Context context) {
        super(context);
        protocol = new ResourceOrderProtocol(context);
        // Field initializers run before the constructor body, so mCancelOrderListener is already
        // assigned here even though it is declared further down.
        adapter = new ResourceListAdapter(context,handler, R.layout.order_list_item,mCancelOrderListener);
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    protected View initPagerEmpty() {
        // Shown when loadPagerData reports an empty first page.
        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(R.mipmap.noorders);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private View.OnClickListener mCancelOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The tag must be an Integer row position; a null or non-Integer tag makes this cast
            // throw.
            int index =  (int)v.getTag();

            // bean holds only the most recently loaded page, while the index is looked up in the
            // adapter, which holds every loaded page.
            if (bean != null && bean.item != null)
            {
                    Intent intent = new Intent(mContext,CancelOrderActivity.class);
                intent.putExtra("isResource",true);
                    intent.putExtra("orderId",((ResourceBean.ResourceItem)adapter.getItem(index)).orderIds);
                    mContext.startActivity(intent);


            }
        }


    };
    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_all_order, null, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.all_order_fragment_refresh_layout);
        lvAllOrderList = (ListView) view.findViewById(R.id.all_order_fragment_lv_all_order_list);
        // Lets focusable child views inside rows, such as the cancel control, take focus and
        // clicks.
        lvAllOrderList.setItemsCanFocus(true);
        lvAllOrderList.setAdapter(adapter);
        return view;
    }

    @Override
    public int loadPagerData() {
        int state = STATE_PAGER_LOAD_SUCCESS;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionKey", UserBean.getInstance().getSessionKey());
            params.put("pageNumber",currentPage+"");
            params.put("pageSize","10");
            // Kept in the field so bindDataToSuccessView can bind the same page.
            bean = protocol.loadDataFromNetWork(params);
            if (bean == null) {
                state = STATE_PAGER_LOAD_FAILED;
            } else if (bean.item.size() <= 0) {
                state = STATE_PAGER_LOAD_EMPTY;
            } else {
                state = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_PAGER_LOAD_FAILED;
        }
        return state;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // Stops the spinner started by message 17.
        if (refreshLayout.isRefreshing()){refreshLayout.setRefreshing(false);}
        ResourceBean.PageBean splitPage = bean.splitPage;
        if (currentPage==1 && splitPage !=null){
            // Only the first page's total is trusted, so appending later pages leaves it
            // unchanged.
            totalPage = Integer.parseInt(splitPage.totalPage);
        }
        if (1 == currentPage){
            adapter.setDatas(bean.item);
        }else if (currentPage>1){
            adapter.addDatas(bean.item);
        }

    }

    /**
     * Each resume reloads from page 1 and drops any appended pages.
     */
    public void onResume() {
        currentPage = 1;
        triggerLoadData();
    }
    private void refreshData(){
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        // The page number is advanced before the request is sent, and set back if the request
        // fails. Callers that want page 1 set currentPage to 0 first.
        param.put("pageNumber",++currentPage+"");
        param.put("pageSize","10");
        new AsyncTask<HashMap<String, String>, Void, ResourceBean>(){
            @Override
            protected ResourceBean doInBackground(HashMap<String, String>... params) {
                try {
                    // Also overwrites bean, which the cancel listener's guard reads.
                    bean  = protocol.loadDataFromNetWork(params[0]);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return  bean;
            }
            @Override
            protected void onPostExecute(ResourceBean result) {
                super.onPostExecute(result);
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                // Example: a pull to refresh sets 0, which is advanced to 1, so the rows are
                // replaced. At page 2 of 5, scrolling advances to 3 and appends; a null result
                // sets it back to 2.
                if (currentPage==1&&result!=null&&result.item!=null){
                    adapter.setDatas(result.item);
                }else if (currentPage>1&&result!=null&&result.item!=null){
                    adapter.addDatas(result.item);
                }else if (result==null){
                    currentPage--;
                }
            }
        }.execute(param);
    }
    @Override
    public void initEvent() {
        super.initEvent();
        lvAllOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //资源订单的详情界面
                Intent intent = new Intent(mContext,ResourceOrderActivity.class);
                intent.putExtra("orderIds",((ResourceBean.ResourceItem)adapter.getItem(position)).orderIds);
                intent.putExtra("status",((ResourceBean.ResourceItem)adapter.getItem(position)).status);
                mContext.startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshData pre-increments, so this loads page 1
                currentPage=0;
                refreshData();
            }
        });
        lvAllOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every scroll callback and read when scrolling stops.
            private boolean isBottom;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling has stopped with the last row visible. For example,
                // with totalPage 3 and currentPage 3 the toast shows and no request is made.
                if (isBottom && scrollState==SCROLL_STATE_IDLE){
                    if (currentPage<totalPage){
                        refreshData();
                    }else {
                        ToastUtils.showToast("没有数据了！",mContext);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 5 plus 5 visible equals 10 total, so the last row is on
                // screen. An empty list gives 0 + 0 == 0, which also counts as the bottom.
                isBottom = (firstVisibleItem+visibleItemCount==totalItemCount);
            }
        });
    }

    /**
     * Posts acceptOffer "2" for the given orderIds and shows the loading dialog until a success or
     * failure callback arrives.
     */
    private void cancelOrder(String orderIds)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("orderIds",orderIds);
        params.put("acceptOffer","2");
        loadingDialog.freedomShow();
        final GeneralProtocol protocol = new GeneralProtocol(mContext,"https://shop.example/api/intentionOrder/saveOfferAgain");
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString)
            {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    // Code "0" reloads from page 1, "1" shows the server's msg, and "-1" or "2"
                    // passes msg to relogin. Any other code only dismisses the dialog.
                    if ("0".equals(code)) {
                        // refreshData pre-increments, so this loads page 1
                        currentPage = 0;
                        refreshData();
                    }else if ("1".equals(code)) {
                        ToastUtils.showToast(msg, MyApplication.getContext());
                    }else if ("-1".equals(code) || "2".equals(code)) {
                        protocol.relogin(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("取消订单失败", MyApplication.getContext());
                }
                // Runs after every code branch and after a JSON parse failure, so the dialog is
                // always closed on success callbacks.
                loadingDialog.dismiss();
            }

            @Override
            public void onFails(IOException e) {
                ToastUtils.showToast("取消订单失败", MyApplication.getContext());
                loadingDialog.dismiss();
            }
        });
    }
}
