/*
 * Lists the user's products page by page and lets the user enter, per row, a sale price, a
 * share-stock choice and a group price, then sends them in two requests. loadPagerData fetches
 * page currentPage with ten rows. bindDataToSuccessView replaces or extends the adapter's rows
 * depending on that page number; pull-to-refresh and reaching the list bottom change currentPage
 * and trigger a new load. Save shows a loading dialog and runs checkPrice, then checkTeamPrice,
 * and each joins the adapter's per-row values into comma-separated strings. checkPrice validates
 * and posts sale prices, while checkTeamPrice posts group prices and ends the dialog.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.adapters.EditMyProductListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.beans.GoodBean;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.MasterMakePriceProtocol;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.protocal.SuperAgentProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.util.HashMap;

/**
 * 我的商品
 */
public class EditMyProductController extends BaseController {

    private ListView lvProductList;
    private SuperAgentProtocol protocol;
    private EditMyProductListAdapter adapter;
    /**
     * Page count taken from the last response's split-page data; it stays 0 until a response
     * carries it, so the bottom-scroll check finds no further page before then.
     */
    private int totalPage;
    /**
     * Starts at 1 for the first load. Pull-to-refresh resets it to 1, and reaching the bottom
     * advances it by one.
     */
    private int currentPage = 1;
    /**
     * Last page response, written by loadPagerData and read by bindDataToSuccessView.
     */
    private GoodBean bean;
    private Button btnSave;
    private LoadingDialog loadingDialog;
    private SwipeRefreshLayout refreshLayout;

    public EditMyProductController(Context context) {
        super(context);
        protocol = new SuperAgentProtocol(context);
        adapter = new EditMyProductListAdapter(context);
    }

    @Override
    public View initSuccessView() {
        View inflate = mLayoutInflater.inflate(R.layout.activity_edit_my_product, null, false);

        lvProductList = (ListView) inflate.findViewById(R.id.activity_edit_my_product_lv_product);
        btnSave = (Button) inflate.findViewById(R.id.activity_edit_my_product_btn_save);
        refreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.activity_edit_my_product_refresh_view);

        loadingDialog = new LoadingDialog(mContext);

        return inflate;
    }

    @Override
    public int loadPagerData() {

        // Page size is fixed at 10 and the page number comes from currentPage, so callers must set
        // currentPage before triggering a load.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionKey", UserBean.getInstance().getSessionKey());
        map.put("pageNumber", "" + currentPage);
        map.put("pageSize", "" + 10);

        try {
            bean = protocol.loadDataFromNetWork(map);
            // A page with no items is reported as empty rather than success; any exception,
            // including one from reading a null bean, yields failed.
            if (bean.getItem() != null && bean.getItem().size() >= 1) {
                return STATE_PAGER_LOAD_SUCCESS;
            } else {
                return STATE_PAGER_LOAD_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
    }

    /**
     * Triggers a load for the current page and, right after that call, hides the pull-to-refresh
     * indicator if it is showing.
     */
    private void refreshData() {
        triggerLoadData();// 加载数据
        // 收起刷新控件界面
        boolean refreshing = refreshLayout.isRefreshing();
        if (refreshing) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();

        // When the response has no split-page data, totalPage keeps its previous value.
        SplitPageBean splitPageBean = bean.getSplitPage();
        if (splitPageBean != null) {
            totalPage = splitPageBean.getTotalPage();
        }

        // Page 1 replaces the rows; a later page is added below them.
        if (currentPage > 1) {
            adapter.addDatas(bean.getItem());
        } else {
            adapter.setDatas(bean.getItem());
        }
        lvProductList.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        lvProductList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every scroll callback; true while the last row of the list is visible.
            private boolean isBottom;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging is checked only when scrolling stops at the bottom, so one scroll gesture
                // loads at most one page. Example: with totalPage 3 and currentPage 2 it advances
                // to 3 and loads; at 3 it shows a toast and loads nothing.
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
                // Example: first visible 5, 5 visible and 10 in total gives 5 + 5 = 10, so the
                // bottom is reached. An empty list also counts as bottom, since 0 + 0 = 0.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount ? true : false;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed when the group-price request completes, or at once when
                // there is none.
                loadingDialog.freedomShow();
                //分别判断市场价和团购价
                checkPrice();
                // checkTeamPrice runs even when checkPrice stopped on an invalid price or found no
                // prices, so group prices can be sent on their own.
                checkTeamPrice();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the next bind replace the rows instead of appending
                // to them.
                currentPage = 1;
                refreshData();
            }
        });
    }

    /**
     * 提交团购价数据到服务器
     */
    private void checkTeamPrice() {
        // The three builders are filled together for the same rows, so the nth price, id and pid
        // all refer to the same product.
        StringBuilder sbTeamPrice = new StringBuilder();
        StringBuilder sbTeamIds = new StringBuilder();
        StringBuilder sbTeamPids = new StringBuilder();
        //监测到的所有已填写了价格的商品价格
        HashMap<Integer, String> priceMap = adapter.getTeamPriceState();
        // Nothing is sent when no row has a stored group price, and the dialog closes at once.
        if (priceMap.size() >= 1) {
            //总容量
            int count = adapter.getCount();
            // Rows are walked by position from 0 to the adapter count, so map entries at other
            // positions are ignored. Example: group prices "9" at row 0 and "12" at row 2 give
            // price "9,12".
            for (int i = 0; i < count; i++) {
                String s = priceMap.get(i);
                if (!TextUtils.isEmpty(s)) {
                    //补录商品的唯一id
                    String ids = ((BestGoodBean) adapter.getItem(i)).getIds();
                    //商品的唯一id
                    String pids = ((BestGoodBean) adapter.getItem(i)).getPids();
                    sbTeamPrice.append(s).append(",");
                    sbTeamIds.append(ids).append(",");
                    sbTeamPids.append(pids).append(",");
                }
            }
            //移除最后多余的","
            if (sbTeamIds.length() > 1) {
                sbTeamIds.deleteCharAt(sbTeamIds.length() - 1);
            }
            if (sbTeamPrice.length() > 1) {
                sbTeamPrice.deleteCharAt(sbTeamPrice.length() - 1);
            }
            if (sbTeamPids.length() > 1) {
                sbTeamPids.deleteCharAt(sbTeamPids.length() - 1);
            }
            // Product ids are sent as productIds and the row ids as productDIds, matching the pids
            // and ids read above.
            HashMap<String, String> map = new HashMap<>();
            map.put("sessionKey", UserBean.getInstance().getSessionKey());
            map.put("productIds", sbTeamPids.toString());
            map.put("productDIds", sbTeamIds.toString());
            map.put("price", "" + sbTeamPrice.toString());
            Log.d("ids", "-->" + sbTeamIds.toString());
            Log.d("sbTeamPrice", "-->" + sbTeamPrice.toString());
            Log.d("sbTeamPids", sbTeamPids.toString());
            reportTeamPriceToServer(map);
        } else {
            loadingDialog.dismiss();
        }
    }

    private void checkPrice() {
        StringBuilder sbSalePrice = new StringBuilder();
        StringBuilder sbIds = new StringBuilder();
        StringBuilder sbIsShare = new StringBuilder();
        //监测到的所有已填写了价格的商品价格
        HashMap<Integer, String> priceMap = adapter.getPrice();
        //选择了共享库存的商品
        HashMap<Integer, Boolean> shareStockMap = adapter.getIsSelected();
        //判断填写的价格是否符合(平台价<= 填写价 <= 市场价)
        //总容量
        int count = adapter.getCount();
        // First pass: every row that has a price entry is validated before anything is built, so
        // one bad row stops the whole sale-price save. Example: platform price 8 and market price
        // 15 accept 8 through 15; 20 is rejected with a toast naming the product.
        for (int i = 0; i < count; i++) {
            String s = priceMap.get(i);
            if (s != null) {
                // An entry that exists but is empty or not above zero is rejected as well; only
                // rows with no entry at all are skipped.
                if (!TextUtils.isEmpty(s) && Float.parseFloat(s) > 0) {
                    float salePrice = Float.parseFloat(s);
                    float marketPrice = Float.parseFloat(((BestGoodBean) adapter.getItem(i)).getMarketPrice());
                    float platformPrice = Float.parseFloat(((BestGoodBean) adapter.getItem(i)).getPlatformPrice());
                    if (salePrice < platformPrice || salePrice > marketPrice) {
                        ToastUtils.showToast("" + ((BestGoodBean) adapter.getItem(i)).getName() + "价格应该在平台价和市场价之间", mContext);
                        return;
                    }
                } else {
                    ToastUtils.showToast("" + ((BestGoodBean) adapter.getItem(i)).getName() + "价格必须大于零或不能为空", mContext);
                    return;
                }
            }
        }

        // Second pass: every present entry has passed validation by now, so each one adds its row
        // id, price and share flag. Example: one row priced "10" and shared, another priced "12"
        // and not shared, give salePrice "10,12" and isShareStock "1,0".
        for (int i = 0; i < count; i++) {
            String s = priceMap.get(i);
            if (s != null) {
                if (!TextUtils.isEmpty(s)) {
                    String ids = ((BestGoodBean) adapter.getItem(i)).getIds();
                    sbIds.append(ids).append(",");
                    sbSalePrice.append(s).append(",");
                    // A row missing from the share map, or mapped to false, is sent as "0"; only
                    // true gives "1".
                    if (shareStockMap.get(i) == null) {
                        sbIsShare.append("0").append(",");
                    } else if (shareStockMap.get(i)) {
                        sbIsShare.append("1").append(",");
                    } else {
                        sbIsShare.append("0").append(",");
                    }
                }
            }
        }

        // Both builders are empty only when no row had a price entry; then a toast is shown and no
        // sale-price request is made.
        if (sbIds.length() < 1 && sbSalePrice.length() < 1) {
            ToastUtils.showToast("您还没定价", mContext);
        } else {
            //移除最后多余的","
            if (sbIds.length() > 1) {
                sbIds.deleteCharAt(sbIds.length() - 1);
            }
            if (sbSalePrice.length() > 1) {
                sbSalePrice.deleteCharAt(sbSalePrice.length() - 1);
            }
            if (sbIsShare.length() > 1) {
                sbIsShare.deleteCharAt(sbIsShare.length() - 1);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("sessionKey", UserBean.getInstance().getSessionKey());
            map.put("ids", sbIds.toString());
            map.put("salePrice", sbSalePrice.toString());
            map.put("isShareStock", sbIsShare.toString());
            LogUtils.d("ids", "-->" + sbIds.toString());
            LogUtils.d("salePrice", "-->" + sbSalePrice.toString());
            LogUtils.d("isShare", sbIsShare.toString());

            reportToServer(map);

        }
    }

    /**
     * Posts the sale prices to the share-products save endpoint on a background task. The server's
     * message is toasted for any non-null response, and the activity closes only on code "0". A
     * null result, from an exception or from the protocol, shows nothing.
     */
    private void reportToServer(HashMap<String, String> map) {
        new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {
            @Override
            protected ReportResultBean doInBackground(HashMap<String, String>... params) {
                String  path="https://www.sample-shop.example/api/product/saveMyShareProducts";
                ReportServerProtocol reportServerProtocol = new ReportServerProtocol(mContext);
                reportServerProtocol.setUrl(path);
                ReportResultBean resultBean = null;
                try {
                    resultBean = reportServerProtocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultBean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);
                if (reportResultBean != null) {
                    ToastUtils.showToast(reportResultBean.getMsg(), mContext);
                    if ("0".equals(reportResultBean.getCode())) {
                        //成功时关闭编辑界面
                        ((Activity) mContext).finish();
                    }
                }
            }
        }.execute(map);
    }

    /**
     * Posts group prices through MasterMakePriceProtocol. The result is not inspected; whatever it
     * is, completion only dismisses the loading dialog shown by the save button.
     */
    private void reportTeamPriceToServer(HashMap<String, String> map) {
        new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {
            @Override
            protected ReportResultBean doInBackground(HashMap<String, String>... params) {
                MasterMakePriceProtocol masterMakePriceProtocol = new MasterMakePriceProtocol(mContext);
                ReportResultBean resultBean = null;
                try {
                    resultBean = masterMakePriceProtocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultBean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);
                loadingDialog.dismiss();

            }
        }.execute(map);
    }

}
