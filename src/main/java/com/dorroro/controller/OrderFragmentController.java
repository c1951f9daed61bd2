/*
 * Loads one order type page by page, ten orders per request, into a ListView with swipe-to-refresh
 * and paging when the list is scrolled to the bottom. The first load goes through loadPagerData,
 * which picks the pager state, and then bindDataToSuccessView, which takes the total page count
 * from page 1 and fills or extends the adapter. Later swipes and scroll pages go through
 * refreshData on an AsyncTask. currentPage is shared by all of these paths: every request sends
 * it, and the scroll, swipe and handler code set it before asking.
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
import com.dorroro.activities.OrderDetailActivity;
import com.dorroro.adapters.OrderListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.OrderListBean;
import com.dorroro.beans.OrderbeanList;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.OrderProtocol;
import com.dorroro.utils.ToastUtils;

import java.util.HashMap;

public class OrderFragmentController extends BaseController {


    private OrderProtocol protocol;
    private OrderListAdapter adapter;
    private ListView lvAllOrderList;
    private SwipeRefreshLayout refreshLayout;
    private String orderType;
    /**
     * Latest response. loadPagerData writes it, refreshData's background thread writes it, and
     * bindDataToSuccessView reads it.
     */
    private OrderbeanList bean;
    private int currentPage = 1;
    /**
     * The page that was current before a swipe reset currentPage to 1, kept so that a failed
     * refresh can put it back.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Set only from page 1's split-page data in bindDataToSuccessView and 0 until then. A bottom
     * scroll before that only shows the no-more-data toast.
     */
    private int totalPage;
    /**
     * Built with no Looper argument, so it handles messages on the thread that creates the
     * controller.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // sent by the adapter when the order list has to be reloaded
                case 17:
                    // Reloads page 1 through triggerLoadData rather than refreshData. The spinner
                    // turned on here is turned off in bindDataToSuccessView.
                    currentPage = 1;
                    refreshLayout.setRefreshing(true);
                    triggerLoadData();
                    break;
                default:
                    break;
            }
        }
    };


    public OrderFragmentController(Context context, String type) {
        super(context);
        protocol = new OrderProtocol(context);
        this.orderType = type;
        bean = new OrderbeanList();
        adapter = new OrderListAdapter(context,handler, R.layout.order_list_item);
    }

    @Override
    protected View initPagerEmpty() {
        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(R.mipmap.noorders);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_all_order,null,false);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.all_order_fragment_refresh_layout);
        lvAllOrderList = (ListView)view.findViewById(R.id.all_order_fragment_lv_all_order_list);
        lvAllOrderList.setItemsCanFocus(true);
        lvAllOrderList.setAdapter(adapter);
        return view;
    }

    /**
     * A null response or any exception, including one thrown by a null item list, gives the failed
     * state. Zero items gives the empty state, and anything else gives success.
     */
    @Override
    public int loadPagerData() {
        int state;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionKey", UserBean.getInstance().getSessionKey());
            params.put("type", orderType);
            params.put("pageNumber", currentPage + "");
            // Uses the same page size as refreshData, so the totalPage taken from page 1 still
            // matches the later pages.
            params.put("pageSize", "10");
            bean = protocol.loadDataFromNetWork(params);
            if (bean == null) {
                state = STATE_PAGER_LOAD_FAILED;
            } else if (bean.getItem().size() <= 0) {
                state = STATE_PAGER_LOAD_EMPTY;
            } else {
                state = STATE_PAGER_LOAD_SUCCESS;
            }
        }catch (Exception e){
            e.printStackTrace();
            state = STATE_PAGER_LOAD_FAILED;
        }
        return state;
    }

    private void refreshData(){
        HashMap<String ,String > param = new HashMap<>();
        param.put("sessionKey",UserBean.getInstance().getSessionKey());
        param.put("type",orderType);
        param.put("pageNumber",currentPage+"");
        param.put("pageSize","10");

        // The request runs off the UI thread and only onPostExecute touches the adapter. A null
        // result (a failed request) stops the spinner, and a later page that failed is asked for
        // again on the next scroll. A failed refresh keeps the pages that are still shown.
        new AsyncTask<HashMap<String,String>,Void,OrderbeanList>(){
            @Override
            protected OrderbeanList doInBackground(HashMap<String, String>... params) {
                try {
                    bean = protocol.loadDataFromNetWork(params[0]);
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
                return bean;
            }

            @Override
            protected void onPostExecute(OrderbeanList bean) {
                super.onPostExecute(bean);
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                if (bean == null) {
                    // Example: a failed request for page 4 sets currentPage back to 3, so the next
                    // bottom scroll asks for page 4 again. A failed swipe made from page 3
                    // restores 3 from pageBeforeRefresh.
                    if (currentPage > 1) currentPage--;
                    else currentPage = pageBeforeRefresh;
                    return;
                }
                // Page 1 replaces the rows and later pages append to them. A null item list leaves
                // the adapter unchanged.
                if (currentPage == 1 && bean.getItem()!=null) {
                    adapter.setDatas(bean.getItem());
                }else if (currentPage > 1 && bean.getItem()!=null){
                    adapter.addDatas(bean.getItem());
                }
            }
        }.execute(param);
    }
    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();

        if (refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
        // bean is read without a null check. loadPagerData returns success only when bean and its
        // item list are both non-null.
        SplitPageBean splitPage = bean.getSplitPage();
        if (currentPage == 1 && splitPage!=null) {
            totalPage = splitPage.getTotalPage();
        }
        if (1==currentPage) {
            adapter.setDatas(bean.getItem());
        }else if(currentPage>1){
            adapter.addDatas(bean.getItem());
        }

    }

    @Override
    public void initEvent() {
        super.initEvent();
        lvAllOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent orderDetailIntent =new Intent(mContext,OrderDetailActivity.class);
                orderDetailIntent.putExtra("orderId",((OrderListBean)adapter.getItem(position)).getOrderIds());
                mContext.startActivity(orderDetailIntent);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

             @Override
            public void onRefresh() {
                // The page is saved before the reset so that a failed refresh can return to it. A
                // successful page-1 load in refreshData replaces all rows.
                pageBeforeRefresh = currentPage;
                currentPage = 1;
                refreshData();
            }
        });
        lvAllOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by onScroll and read once scrolling stops, so paging fires only when the list
            // comes to rest at its end.
            private boolean isBottom;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (isBottom && scrollState == SCROLL_STATE_IDLE){
                    // Example: with totalPage 3 and currentPage 2, stopping at the bottom loads
                    // page 3. Stopping at the bottom while on page 3 shows the toast instead.
                    if (currentPage < totalPage){
                        ++currentPage;
                        refreshData();
                    }else {
                        ToastUtils.showToast("没有数据了！",mContext);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last adapter row is on screen, e.g. first row 5 plus 5 visible
                // equals 10 rows in total. An empty list also counts as the bottom, since 0 + 0 =
                // 0.
                isBottom = ( firstVisibleItem+visibleItemCount == totalItemCount );
            }
        });
    }
}
