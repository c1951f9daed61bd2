/*
 * Shows a pull-to-refresh list of contacts that are loaded ten per page, and returns the one the
 * user taps. The first page comes through loadPagerData and bindDataToSuccessView. Later reloads
 * go through refreshData on an AsyncTask: pull-to-refresh and onResume reset to page 1 and replace
 * the rows, and stopping a scroll at the bottom fetches the next page and appends it. currentPage,
 * totalPage and bean are shared by all of these paths. Tapping a row posts its ContactBean.Item on
 * the default EventBus and finishes the hosting Activity.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.adapters.SelectContactListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.ContactBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.ContactProtocol;
import com.dorroro.utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SelectContactController extends BaseController{

    private ListView lvContact;
    private SelectContactListAdapter adapter;
    private ContactBean bean;
    private ContactProtocol protocol;
    /**
     * Page number sent as pageNumber. It starts at 0, onResume and pull-to-refresh set it to 1,
     * scroll-to-bottom raises it by one, and a failed load-more lowers it back by one.
     */
    private int currentPage;
    /**
     * Read only by the scroll listener to decide whether another page exists. It stays 0 while no
     * split-page info has arrived, so with currentPage 1 the check 1 < 0 fails and the "no more
     * data" toast shows instead of a request.
     */
    private int totalPage;
    private SwipeRefreshLayout refreshLayout;

    public SelectContactController(Context context) {
        super(context);
        // Created once here, so every later refresh reuses it through setDatas or addDatas instead
        // of building a new adapter.
        adapter = new SelectContactListAdapter(context, R.layout.select_contact_list_item);
        protocol = new ContactProtocol(context);
    }

    @Override
    public View initSuccessView() {
        View view = mLayoutInflater.inflate(R.layout.activity_select_contact, null, false);
        lvContact = (ListView) view.findViewById(R.id.activity_select_contact_lv_contact);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_select_contact_refresh_view);

        return view;
    }

    @Override
    public int loadPagerData() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sessionKey", UserBean.getInstance().getSessionKey());
        paramsMap.put("pageSize", 10+"");
        paramsMap.put("pageNumber", currentPage+"");
        try {
            bean = protocol.loadDataFromNetWork(paramsMap);
            if(bean == null || bean.getItem()==null || bean.getItem().size() <1 ){
                return STATE_PAGER_LOAD_EMPTY;
            }
            return STATE_PAGER_LOAD_SUCCESS;
         } catch (Exception e) {
            e.printStackTrace();
            return  STATE_PAGER_LOAD_FAILED;
        }
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // totalPage changes only when split-page info is present; otherwise it keeps its earlier
        // value.
        SplitPageBean splitPageBean = bean.getSplitPage();
        if(splitPageBean != null){
            totalPage= splitPageBean.getTotalPage();
        }
        // bean is dereferenced with no null check, so this must only run after loadPagerData
        // reported success.
        adapter.setDatas(bean.getItem());
        lvContact.setAdapter(adapter);
    }

    //刷新数据
    private void refreshData() {
        // Builds the same parameters as loadPagerData. The page number is captured now, before the
        // task starts.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sessionKey", UserBean.getInstance().getSessionKey());
        paramsMap.put("pageSize", 10+"");
        paramsMap.put("pageNumber", currentPage+"");
        new AsyncTask<HashMap<String, String>, Void, ContactBean>() {

            @Override
            protected ContactBean doInBackground(HashMap<String, String>... hashMaps) {
                try {
                    // The background thread overwrites the shared bean field as well as returning
                    // the result.
                    bean = protocol.loadDataFromNetWork(hashMaps[0]);
                    return bean;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ContactBean bean) {
                super.onPostExecute(bean);
                if(bean != null){
                    // Page 1 replaces the rows so a refresh does not duplicate them; any later
                    // page is appended.
                    if(currentPage == 1){
                        adapter.setDatas(bean.getItem());
                    }else{
                        adapter.addDatas(bean.getItem());
                    }
                }else if(currentPage > 1){
                    // The next page did not load: scrolling to the bottom asks for it again.
                    currentPage -= 1;
                    ToastUtils.showToast("加载更多联系人失败！",mContext);
                }
                // Stops the spinner whatever the outcome, including a failed page-1 reload, which
                // leaves the existing rows unchanged.
                if(refreshLayout!=null && refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }
        }.execute(paramsMap);

    }

    @Override
    public void initEvent() {
        super.initEvent();
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes straight from the ListView, so the list must have no header
                // views, or the index would not match the adapter row.
                ContactBean.Item item = adapter.getItem(position);
                EventBus.getDefault().post(item);
                ((Activity)mContext).finish();
            }
        });


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes onPostExecute replace the rows rather than append them.
                currentPage = 1;
                refreshData();
            }
        });

        lvContact.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set on every onScroll. For example, first visible 5 plus 5 visible equals 10 total,
            // so the last row is on screen.
            private boolean isBottom;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acting only when scrolling stops at the bottom sends one request per gesture
                // instead of one per scroll callback. For example, with currentPage 2 and
                // totalPage 3 it requests page 3, and at page 3 it shows a toast.
                if(isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(currentPage < totalPage){
                        currentPage += 1;
                        refreshData();
                    }else {
                        ToastUtils.showToast("没有数据了！",mContext);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
            }
        });

    }

    public void onResume() {
        currentPage = 1;
        // Skipped while refreshLayout is still null, that is, before initSuccessView has created
        // the views.
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(true);
            refreshData();
        }
    }
}
