/*
 * Shows the signed-in user's products in a paged list, with pull-to-refresh, scroll-to-bottom
 * paging, an edit button and a share action. loadPagerData fetches the current page into the
 * shared bean field. bindDataToSuccessView then reads that bean for the page count and the first
 * list contents, so it needs a load that produced a bean. Refreshes and later pages go through
 * refreshData, which repeats the same request on an AsyncTask and either replaces or appends the
 * adapter data depending on currentPage. share reads the same bean to pick its title and text.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.activities.EditMyProductActivity;
import com.dorroro.activities.ManageMyProductActivity;
import com.dorroro.adapters.ManageProductListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.beans.GoodBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.SuperAgentProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ShareUtils;
import com.dorroro.utils.ToastUtils;

import java.util.HashMap;

/**
 * @类名：ManageMyProductController
 * @关于： 管理我的商品Controller
 */

public class ManageMyProductController extends BaseController {

    /**
     * Latest response. It is written by both loadPagerData and refreshData's background task, and
     * read by bindDataToSuccessView and share.
     */
    private GoodBean bean;
    private ListView lvProduct;
    private ManageProductListAdapter adapter;
    /**
     * 1-based page number sent with the next request. Pull-to-refresh resets it to 1, and the
     * scroll listener increments it.
     */
    private int currentPage = 1;
    /**
     * Taken from the split-page info of the last bound response. While it is 0, currentPage <
     * totalPage fails, so reaching the bottom only shows the no-more-data toast.
     */
    private int totalPage;
    private Button btnEditProduct;
    private SwipeRefreshLayout refreshLayout;
    private SuperAgentProtocol protocol;


    public ManageMyProductController(Context context) {
        super(context);
        protocol = new SuperAgentProtocol(context);
        // One adapter lasts the controller's whole life, so refreshData can append to the same
        // list that bindDataToSuccessView attached.
        adapter = new ManageProductListAdapter(context, R.layout.manage_product_acitivity_product_list_item);
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_manage_my_product, null, false);
        lvProduct = (ListView) view.findViewById(R.id.activity_manage_my_product_lv_product);
        btnEditProduct = (Button) view.findViewById(R.id.activity_manage_my_product_btn_edit_product);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_manage_my_product_refresh_view);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW);
        return view;
    }

    @Override
    public int loadPagerData() {
        int pagerState;
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        param.put("pageNumber", currentPage + "");
        // Page size is fixed at 10, and the page number goes as text, e.g. currentPage 3 is sent
        // as "3".
        param.put("pageSize", "10");
        try {
            // Blocking call. Any exception it or the checks below throw gives the failed state.
            bean = protocol.loadDataFromNetWork(param);
            // Only a null item list counts as empty; a non-null list is reported as success even
            // when it has no rows.
            if (bean.getItem() != null) {
                pagerState = STATE_PAGER_LOAD_SUCCESS;
            } else {
                pagerState = STATE_PAGER_LOAD_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pagerState = STATE_PAGER_LOAD_FAILED;
        }
        return pagerState;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        SplitPageBean splitPage = bean.getSplitPage();
        // Without split-page info, totalPage keeps its previous value.
        if (splitPage != null) {
            totalPage = splitPage.getTotalPage();
        }
        adapter.setDatas(bean.getItem());
        lvProduct.setAdapter(adapter);
    }

    /**
     * Re-requests currentPage in the background. Callers set currentPage first: 1 to reload, or
     * one higher to append the next page.
     */
    public void refreshData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        param.put("pageNumber", currentPage + "");
        param.put("pageSize", "10");
        new AsyncTask<HashMap<String, String>, Void, GoodBean>() {
            @Override
            protected GoodBean doInBackground(HashMap<String, String>... params) {
                GoodBean bean = null;
                try {
                    // Also overwrites the shared field, so share later sees only the most recently
                    // loaded page.
                    ManageMyProductController.this.bean = protocol.loadDataFromNetWork(params[0]);
                    bean = ManageMyProductController.this.bean;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stays null when the request threw, and onPostExecute then leaves the list
                // unchanged.
                return bean;
            }

            @Override
            protected void onPostExecute(GoodBean goodBean) {
                super.onPostExecute(goodBean);
                // The spinner is stopped whether or not the request succeeded.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (goodBean != null) {
                    // Page 1 replaces the rows. Any later page is appended, e.g. page 2 adds up to
                    // 10 rows after the first 10.
                    if (currentPage == 1) {
                        adapter.setDatas(goodBean.getItem());
                    } else {
                        adapter.addDatas(goodBean.getItem());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute(param);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        lvProduct.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by onScroll and read when scrolling stops.
            private boolean isBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging fires only when scrolling comes to rest at the bottom, not on every
                // onScroll callback, so one stop loads at most one page.
                if (isBottom && scrollState == SCROLL_STATE_IDLE) {
                    // With totalPage 3, the first two stops at the bottom load pages 2 and 3, and
                    // later stops show the toast instead.
                    if (currentPage < totalPage) {
                        currentPage++;
                        refreshData();
                    } else {
                        ToastUtils.showToast("没有数据了", mContext);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item, e.g. first 5 + visible 5 ==
                // total 10.
                isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Back to page 1 so refreshData replaces the list instead of appending.
                currentPage = 1;
                refreshData();
            }
        });

        /**
         * 编辑我的产品
         */
        btnEditProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditMyProductActivity.class);
                mContext.startActivity(intent);
            }
        });
    }


    public Button getBtnEditProduct() {
        return btnEditProduct;
    }


    /**
     * The title and text come from the first product whose isShareStock is "1". Without such a
     * product, a generic title and the user's name are used. mContext is cast to
     * ManageMyProductActivity, so the controller must be created with that activity.
     */
    public void share() {
        String title = "不忙，就进来逛逛吧";
        String content = UserBean.getInstance().getName() + "的商品";
        // Breaks at the first match, so later flagged products are ignored.
        for (int i = 0; i < bean.getItem().size(); i++) {
            if ("1".equals(bean.getItem().get(i).getIsShareStock())) {
                title = bean.getItem().get(i).getName();
                content = bean.getItem().get(i).getFunctions();
                break;
            }
        }
        String imgUrl = "https://www.shop.example/files/adv/banner.png";
        // The link carries the user's ids as salerIds and is passed as two of the share arguments.
        String siteUrl = "https://www.shop.example/wap/share?salerIds=" + UserBean.getInstance().getIds();
        LogUtils.d(siteUrl);
        String url = "https://www.shop.example";
        ShareUtils.showShare((ManageMyProductActivity) mContext, title, content, siteUrl, imgUrl, siteUrl, title, "示例商城", url);
    }
}
