/*
 * Shows product search results for the keyword and label held in Zxparam, ten per page, in an
 * XListView with load-more paging. loadPagerData fetches page one into bestBeanList, and
 * bindDataToSuccessView enables load-more only when the server reports more than one page. Each
 * load-more runs GetDataTask, which requests the next page and appends it. The context must be
 * SearchProductActivity, whose search bar is wired so a tap switches back to the activity's search
 * controller. pagerNumber and totalPage are shared by the first load and GetDataTask.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.AskForAgentActivity;
import com.dorroro.activities.SearchProductActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.BestBeanList;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.beans.UserBean;
import com.dorroro.cons.Zxparam;
import com.dorroro.views.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

public class SearchResultController extends BaseController {

    private BaseProtocal<BestBeanList> searchProtocal;
    private SearchProductActivity mActivity;
    private BestBeanList bestBeanList;
    private HotcakesAdapter adapter;
    private XListView xListView;

    private Button searchBtn;
    private EditText searchBar;
    /**
     * Last page requested. loadPagerData resets it to 1, and GetDataTask increments it before each
     * request.
     */
    private int pagerNumber = 1;
    private int totalPage;

    public SearchResultController(Context context) {
        super(context);
        // The cast fails unless the controller is created from SearchProductActivity.
        mActivity = (SearchProductActivity) context;
        searchProtocal = new BaseProtocal<BestBeanList>(context) {

            @Override
            public String protocalUrl() {
                return "https://shop.example/api/product/ProductList";
            }

            @Override
            public BestBeanList processJson(String jsonString) {
                return mGson.fromJson(jsonString, BestBeanList.class);
            }
        };

        // Both views are taken from the activity here; initEvent null-checks them before adding
        // listeners.
        searchBar = mActivity.getSearchBar();
        searchBtn = mActivity.getSearchBtn();
    }

    @Override
    public View initSuccessView() {
        View inflate = mLayoutInflater.inflate(R.layout.search_result_controller, null);
        xListView = (XListView) inflate.findViewById(R.id.hotcakes_lv);
        // Only load-more is used; the listener's onRefresh is left empty.
        xListView.setPullRefreshEnable(false);
        return inflate;
    }

    @Override
    protected View initPagerEmpty() {
        // initEvent also runs when the empty or failed page is built, so the search bar tap still
        // works without a result list. The xListView null check in initEvent covers that case.
        initEvent();
        View pagerEmptyView = super.initPagerEmpty();
        TextView viewById = (TextView) pagerEmptyView.findViewById(R.id.textView);
        viewById.setText("没有搜索到相应的商品！");
        return pagerEmptyView;
    }

    @Override
    protected View initPagerLoadFailView() {
        initEvent();
        return super.initPagerLoadFailView();
    }

    /**
     * 加载第一页搜索结果: 1300 有数据, 1200 无数据, 1100 加载失败
     */
    @Override
    public int loadPagerData() {
        int stateValue;

        // Every new search starts at page 1, so GetDataTask continues from page 2.
        pagerNumber = 1;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        // Keyword and label come from static fields; labid is the value SearchProductController
        // stores when a label is tapped.
        params.put("keyword", Zxparam.keyWord);
        params.put("labelId", Zxparam.labid);
        params.put("pageNumber",pagerNumber+ "");
        params.put("pageSize", "10");
        params.put("sortId", "3");

        try {
            bestBeanList = searchProtocal.loadDataFromNetWork(params);
            // Success needs a non-null result with at least one item; otherwise the empty page
            // shows the no-results text.
            if (bestBeanList != null && bestBeanList.getItem().size() != 0) {
                return STATE_PAGER_LOAD_SUCCESS;
            }
            stateValue = STATE_PAGER_LOAD_EMPTY;
        } catch (Exception e) {
            e.printStackTrace();
            stateValue = STATE_PAGER_LOAD_FAILED;
        }
        return stateValue;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // totalPage arrives as a string and is parsed here. A value of 1 or less disables
        // load-more, so the footer never starts GetDataTask.
        totalPage = Integer.parseInt(bestBeanList.getSplitPage().totalPage);
        if (totalPage > 1) {
            xListView.setPullLoadEnable(true);
        }else {
            xListView.setPullLoadEnable(false);
        }
        // Each search builds a fresh adapter that replaces the previous one.
        adapter = new HotcakesAdapter(mContext, bestBeanList.getItem());
        xListView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        if (xListView != null) {
            xListView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onRefresh() {
                    // 下拉刷新已禁用
                }

                @Override
                public void onLoadMore() {
                    new GetDataTask().execute();
                }

            });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有头部视图,位置需减一
                int i = position - 1;
                Intent intent = new Intent(mActivity, AskForAgentActivity.class);
                // The tapped row's product id and record id are passed to AskForAgentActivity.
                // Rows are read from bestBeanList, not from the adapter.
                intent.putExtra("productIds", bestBeanList.getItem().get(i).getPids());
                intent.putExtra("ids", bestBeanList.getItem().get(i).getIds());
                mActivity.startActivity(intent);
            }
        });

        }
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCurrentState guards the switch, so the view is swapped only once; the flag
                    // is then set false.
                    if (mActivity.isCurrentState()) {
                        if (searchBar != null) {
                            // The bar becomes focusable again so it can take typing after the
                            // switch.
                            searchBar.setFocusable(true);
                            searchBar.setFocusableInTouchMode(true);
                        }
                        if (searchBtn != null) {
                            searchBtn.setVisibility(View.VISIBLE);
                        }
                        mActivity.changeContentView(mActivity.getController());
                        mActivity.setCurrentState(false);
                    }
                }
            });
        }
    }

    /**
     * Fills item_hotcakes_view rows with each product's icon, name and functions text.
     */
    class HotcakesAdapter extends SelfBaseAdapter<BestGoodBean> {

        public HotcakesAdapter(Context context, List<BestGoodBean> datas) {
            super(context, datas);
        }

        @Override
        public void bindItemViewData(CommonViewHolder holder, BestGoodBean itemData, int position) {
            ImageView roundIv = (ImageView) holder.getView(R.id.item_hotcakes_list_icon);
            TextView tvTitle = (TextView) holder.getView(R.id.item_hotcakes_list_title);
            TextView tvContent = (TextView) holder.getView(R.id.item_hotcakes_list_content);
            // icon1 is a relative path and is prefixed with the service's base address; the
            // bundled placeholder is shown if loading fails.
            Picasso.with(mContext).load("https://shop.example" + itemData.getIcon1()).error(R.mipmap.picture2).into(roundIv);
            tvTitle.setText(itemData.getName());
            tvContent.setText(itemData.getFunctions());
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_hotcakes_view;
        }

    }

    /**
     * Fetches the next result page off the UI thread and appends it to the adapter.
     */
    private class GetDataTask extends AsyncTask<Void, Void, BestBeanList> {

        // 后台处理部分
        @Override
        protected BestBeanList doInBackground(Void... params) {
            // 在这里实现异步加载部分。

            BestBeanList loadDataFromNetWork = null;
            // Example: after page 1 with totalPage 3, the first load-more sends pageNumber 2
            // because of the pre-increment. Once pagerNumber exceeds totalPage, no request is made
            // and null is returned.
            if (pagerNumber <= totalPage) {
                HashMap<String, String> paramsMaps = new HashMap<String, String>();
                paramsMaps.put("sessionKey", UserBean.getInstance().getSessionKey());
                paramsMaps.put("keyword", Zxparam.keyWord);
                paramsMaps.put("labelId", Zxparam.labid);
                paramsMaps.put("pageNumber", ++pagerNumber + "");
                paramsMaps.put("pageSize", "10");
                paramsMaps.put("sortId", "3");
                try {
                    loadDataFromNetWork = searchProtocal.loadDataFromNetWork(paramsMaps);
                } catch (Exception e) {
                    // A failed request leaves the result null, which onPostExecute handles like
                    // the end of the list.
                    e.printStackTrace();
                }
            }
            return loadDataFromNetWork;
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(BestBeanList result) {
            // Only a non-empty page is appended; a null or empty one marks the footer as having
            // reached the bottom.
            if (adapter != null && result != null && result.getItem().size() > 0) {
                adapter.addAdapterData(result.getItem());
            }else {
                if (xListView != null) {
                    xListView.getFootView().isArriveBottom(true);
                }
            }

            // 在这里停止刷新和加载
            xListView.stopRefresh();
            // Both stop calls run for every outcome, including failure, so the footer always
            // leaves its loading state.
            xListView.stopLoadMore();
            super.onPostExecute(result);
        }

    }
}
