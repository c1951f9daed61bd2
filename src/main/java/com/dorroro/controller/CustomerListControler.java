/*
 * Shows a pull-to-refresh, paged list of customers and opens a detail screen when a row is tapped.
 * loadPagerData fetches the first page for the base controller's state handling, and
 * bindDataToSuccessView then builds the adapter and click listener. Later refreshes and page loads
 * go through onRefresh and onLoadMore, which set isLoadMore and currentPage before loadData starts
 * a GetDataTask. That task fetches through CustomerListProtocol off the main thread, then either
 * replaces or extends both mAllDatas and the adapter's own list. The two lists must stay in step
 * because clicks index mAllDatas. CustomerListAdapter turns each item into name, level and order
 * count and amount texts.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.CustomerData;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.CustomerListBean;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.views.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 客户列表页面
 */
public class CustomerListControler extends BaseController implements XListView.IXListViewListener {

    /**
     * 获取当前类的类名
     */
    private static final String TAG = CustomerListControler.class.getSimpleName();

    //这个对象用来请求客户列表界面的相关数据
    private final CustomerListProtocol mListProtocol;

    //客户列表界面的所有数据在这个集合中存放
    private List<CustomerListBean.CustomerListItem> mAllDatas;

    //客户列表
    private XListView mCustomerList;

    //客户封装请求到的数据
    private CustomerListBean mCustomerListBean;

    //客户列表的适配器
    private CustomerListAdapter mAdapter;

    //当前是否是加载更多
    private boolean isLoadMore = false;
    //当前页码
    private int currentPage = 1;
    //总页数
    private int totalPage;


    /**
     * 这个构造方法用户创建客户列表页面
     * @param context 上下文环境
     */
    public CustomerListControler(Context context) {
        // The list is created once and never replaced. The click handler works on this list, so it
        // is cleared and refilled in place rather than reassigned; the adapter holds its own copy.
        super(context);
        // The protocol is bound to this context and reused by the initial load and by every
        // GetDataTask.
        mListProtocol = new CustomerListProtocol(context);
        mAllDatas = new ArrayList<>();
    }

    /**
     * 初始化客户列表加载成功的界面
     * @return 返回客户列表请求成功的界面
     */
    @Override
    public View initSuccessView() {
        View view = mLayoutInflater.inflate(R.layout.customer_pager_view, null);
        //拿到客户列表
        mCustomerList = (XListView) view.findViewById(R.id.customer_pager_lv);
        // Both pull gestures start enabled; bindDataToSuccessView later turns load-more off when
        // the server reports a single page.
        mCustomerList.setPullRefreshEnable(true);
        mCustomerList.setPullLoadEnable(true);
        // Registers this controller so the list's refresh and load-more callbacks reach onRefresh
        // and onLoadMore below.
        mCustomerList.setXListViewListener(this);
        return view;
    }

    /**
     * 将网络请求到的数据和请求状态联系起来
     * @return 判断请求成功或者失败的标识
     */
    @Override
    public int loadPagerData() {
        LogUtils.d(TAG, "此处有没有执行");
        //将请求网络所需的参数封装起来
        HashMap<String, String> params = new HashMap<>();

        LogUtils.d(TAG, UserBean.getInstance().getSessionKey() + "得到的sessionKey的值是多少");

        //请求网络需要的参数
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        // The initial load always asks for page 1 with 10 items, whatever currentPage holds; later
        // pages come only through GetDataTask.
        params.put("pageNumber", "1");
        params.put("pageSize", "10");

        // Assigned on both the try and the catch path, so a value always reaches the return.
        int currentState;

        try {
            //将网络请求到的数据封装起来
            mCustomerListBean = mListProtocol.loadDataFromNetWork(params);
            //清空旧数据后再添加
            mAllDatas.clear();
            // mAllDatas is cleared before this check, so a null response or a null item list
            // leaves it empty rather than holding rows from an earlier load.
            if (mCustomerListBean != null && mCustomerListBean.item != null) {
                mAllDatas.addAll(mCustomerListBean.item);
            }
            //1200 没有数据, 1300 请求成功
            currentState = mCustomerListBean == null ?
                    STATE_PAGER_LOAD_EMPTY : mCustomerListBean.item == null ?
                    STATE_PAGER_LOAD_EMPTY : mCustomerListBean.item.size() == 0 ?
                    STATE_PAGER_LOAD_EMPTY : STATE_PAGER_LOAD_SUCCESS;
        } catch (Exception e) {
            // The exception is printed and swallowed; only the returned state reports the failure.
            e.printStackTrace();
            //1100 请求异常
            currentState = STATE_PAGER_LOAD_FAILED;
        }

        // State choice traced: a null bean, a null item list or zero items all give
        // STATE_PAGER_LOAD_EMPTY; a response with 10 items gives STATE_PAGER_LOAD_SUCCESS; any
        // exception from the request or parsing gives STATE_PAGER_LOAD_FAILED.
        return currentState;
    }

    /**
     * 将请求到的数据绑定到对应的控件中去
     */
    @Override
    public void bindDataToSuccessView() {
        // Runs the base binding before this controller's own setup.
        super.bindDataToSuccessView();

        // The adapter receives a copy, so every later change must be applied to both mAllDatas and
        // the adapter, as onPostExecute does.
        mAdapter = new CustomerListAdapter(mContext, new ArrayList<>(mAllDatas));

        // Needs mCustomerListBean and its splitPage from loadPagerData; totalPage arrives as a
        // string, and non-numeric text makes parseInt throw NumberFormatException.
        totalPage = Integer.parseInt(mCustomerListBean.splitPage.totalPage);

        // Example: totalPage 3 keeps pull-up loading on and totalPage 1 turns it off, overriding
        // the setting made in initSuccessView.
        mCustomerList.setPullLoadEnable(totalPage > 1);

        mCustomerList.setAdapter(mAdapter);

        // The listener subtracts one from position, treating row 0 of the list as not being a
        // customer, so position 1 maps to mAllDatas index 0.
        mCustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当点击某个item时跳转到该用户对应的数据详情界面
                Intent customerDataIntent = new Intent(
                        mContext, CustomerData.class);
                //传递一个对应客户的id到下个界面
                customerDataIntent.putExtra("id",
                        mAllDatas.get(position - 1).ids);
                mContext.startActivity(customerDataIntent);
            }
        });
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        // Only delegates to the base class; no listeners are added here.
        super.initEvent();
    }

    /**
     * 刷新页面时以第一页开始
     */
    @Override
    public void onRefresh() {
        // With isLoadMore false, onPostExecute replaces the list instead of appending to it.
        isLoadMore = false;
        // Resetting to 1 also means the next onLoadMore asks for page 2.
        currentPage = 1;
        loadData();

    }

    /**
     * 加载更多时要在当前页码上+1
     */
    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // currentPage is incremented before the task reads it, so the first load-more after a
        // refresh requests page 2.
        currentPage++;
        loadData();
    }

    /**
     * 停止加载请求
     */
    public void stopLoad() {
        // Ends both the refresh and the load-more indicator; onPostExecute calls this after every
        // result, whichever mode the task ran in.
        mCustomerList.stopRefresh();
        mCustomerList.stopLoadMore();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Each call starts a new task. The request reads currentPage when it runs, and
        // onPostExecute reads isLoadMore when it finishes.
        new GetDataTask().execute();
    }

    /**
     * 此控制器即将被使用时调用
     */
    public void onResume() {
        // Only a controller whose page already loaded successfully reloads page 1 on resume.
        if (mCurrentState == STATE_PAGER_LOAD_SUCCESS) {
            onRefresh();
        }
    }

    /**
     * 此控制器被停止使用时调用
     */
    public void onPause() {
        // Stops the list's indicators only when the page is in the success state.
        if (mCurrentState == STATE_PAGER_LOAD_SUCCESS) {
            stopLoad();
        }
    }

    /**
     * 在后台加载当前页码的客户列表数据
     */
    private class GetDataTask extends AsyncTask<Void, Void, CustomerListBean> {

        /**
         * Runs off the main thread and reads currentPage at that moment. If the request throws, it
         * returns null, which onPostExecute treats like an empty result.
         */
        @Override
        protected CustomerListBean doInBackground(Void... params) {
            //封装请求网络所需的数据
            HashMap<String, String> param = new HashMap<>();

            param.put("sessionKey", UserBean.getInstance().getSessionKey());
            // Example: after two load-mores currentPage is 3, sent as the string "3".
            param.put("pageNumber", "" + currentPage);
            param.put("pageSize", "10");

            CustomerListBean bean = null;

            try {
                //请求网络得到的数据
                bean = mListProtocol.loadDataFromNetWork(param);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //将请求网络得到的数据返回去
            return bean;
        }

        /**
         * 在主线程中用请求到的数据更新UI
         * @param result 请求到的数据
         */
        @Override
        protected void onPostExecute(CustomerListBean result) {

            //当点击加载更多的时候
            if (isLoadMore) {
                //适配器存在并且得到的数据不为空的时候
                if (mAdapter != null && result != null && result.item != null && result.item.size() > 0) {
                    //通知适配器将自己适配器中的数据加载进去
                    mAllDatas.addAll(result.item);
                    // The page is appended to both lists so a clicked position still matches
                    // mAllDatas; after one extra page both hold 20 items. If load-more fails or
                    // brings no items, the footer is marked as at the bottom instead. On refresh,
                    // a failed or empty result leaves the shown list untouched and calls
                    // triggerLoadData.
                    mAdapter.addAdapterData(result.item);
                } else {
                    //没有更多数据，标记已到底部
                    mCustomerList.getFootView().isArriveBottom(true);
                }
            } else {
                //如果得到的数据量不为空, 适配器不能为空, 适配器中的数据不能为空时
                if (result != null && mAdapter != null && result.item != null && result.item.size() != 0) {
                    //清空旧数据
                    mAllDatas.clear();
                    //添加刷新后的数据
                    mAllDatas.addAll(result.item);
                    //改变适配器中的数据
                    mAdapter.setChangeAdapterData(result.item);
                    //得到中间总共有多少页
                    int totalPage = Integer.parseInt(result.splitPage.totalPage);
                    //更改加载更多按钮的状态
                    mCustomerList.setPullLoadEnable(totalPage > 1);
                    //通知适配器将改后的数据填充到页面中
                    mAdapter.notifyDataSetChanged();
                } else {
                    //否则就是没有更新得到数据
                    triggerLoadData();
                }
            }

            //停止所有的加载
            stopLoad();

            //执行父类的OnPostExecute方法
            super.onPostExecute(result);
        }
    }

    /**
     * 用来封装CustomerBean对象
     */
    private class CustomerListProtocol extends BaseProtocal<CustomerListBean> {

        /**
         * Supplies the URL and JSON parsing used by the base class's loadDataFromNetWork.
         */
        public CustomerListProtocol(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            // Request parameters are not part of this URL; they are the maps passed to
            // loadDataFromNetWork.
            return "https://www.shop.example/api/customer/getCustomerList";
        }

        @Override
        public CustomerListBean processJson(String jsonString) {

            // Maps the whole JSON body onto CustomerListBean with the base class's mGson; the item
            // list and splitPage read elsewhere come from this mapping.
            return mGson.fromJson(jsonString, CustomerListBean.class);
        }
    }

    /**
     * 这个类用来适配客户列表对应的适配器
     */
    private class CustomerListAdapter extends SelfBaseAdapter<CustomerListBean.CustomerListItem> {

        /**
         * 这个构造方法用于初始化客户列表对应的适配器
         * @param context 上下文环境
         * @param data    请求到的数据
         */
        public CustomerListAdapter(Context context, List<CustomerListBean.CustomerListItem> data) {
            // SelfBaseAdapter keeps the items; this class only supplies row binding and the row
            // layout.
            super(context, data);
        }

        /**
         * 绑定item的所有控件的数据到对应的item中
         * @param viewHolder      封装了所有item控件的类对象
         * @param itemDatas       item对应的所有数据
         * @param position        对应的item在适配器中的位置
         */
        @Override
        public void bindItemViewData(CommonViewHolder viewHolder,
                                     CustomerListBean.CustomerListItem itemDatas, int position) {
            // This view is filled with the customer name, cName, below.
            TextView customerAdressId = (TextView) viewHolder.getView(R.id.customer_adress);
            TextView customerLevelId = (TextView) viewHolder.getView(R.id.customer_level);
            //已成交订单的部分
            TextView customerOrderTransactionNum = (TextView) viewHolder.getView(
                    R.id.order_transaction_num);
            TextView customerOrderTransactionMoney = (TextView) viewHolder.getView(
                    R.id.order_transaction_money);
            TextView customerOrderTransactionYuan = (TextView) viewHolder.getView(
                    R.id.order_transaction_yuan);
            //未成交订单的部分
            TextView undoneCustomerOrderTransactionNum = (TextView) viewHolder.getView(
                    R.id.undone_order_transaction_num);
            TextView undoneCustomerOrderTransactionMoney = (TextView) viewHolder.getView(
                    R.id.undone_order_transaction_money);
            TextView undoneCustomerOrderTransactionYuan = (TextView) viewHolder.getView(
                    R.id.undone_order_transaction_yuan);

            //cName 客户名字
            customerAdressId.setText(StringUtils.isEmpty(itemDatas.cName) ? "不详"
                    : itemDatas.cName);
            //客户等级
            if (!StringUtils.isEmpty(itemDatas.type)) {
                // Types "0" and "1" get a label; any other non-empty type leaves the level text as
                // it was, and an empty one shows 不详.
                if ("0".equals(itemDatas.type)) {
                    customerLevelId.setText("普通客户");
                } else if ("1".equals(itemDatas.type)) {
                    customerLevelId.setText("重要客户");
                }
            } else {
                //没有数据
                customerLevelId.setText("不详");
            }
            //显示订单的数量
            customerOrderTransactionNum.setText(StringUtils.isEmpty(itemDatas.finishOrderNum)
                    ? "不详" : itemDatas.finishOrderNum);

            // An empty amount shows 不详 and leaves the unit text as it was.
            if (StringUtils.isEmpty(itemDatas.finishOrderPrice)) {
                customerOrderTransactionMoney.setText("不详");
            } else {
                //订单的总价
                Float orderTransactionMoney = Float.parseFloat(itemDatas.finishOrderPrice);

                // Amounts strictly above 10000 are shown in units of ten thousand without
                // rounding, so "25000" becomes 2.5 with 万元, while 10000 itself stays 10000.00 with
                // 元. Non-numeric text makes parseFloat throw NumberFormatException.
                if (orderTransactionMoney > 10000) {
                    //说明这是一个大于一万元的数据
                    customerOrderTransactionMoney.setText(orderTransactionMoney / 10000 + "");
                    //进行金钱的单位换算
                    customerOrderTransactionYuan.setText("万元");
                } else {
                    // Example: "1234.5" is shown as 1234.50 with 元.
                    customerOrderTransactionYuan.setText("元");
                    //一切金钱都保留两位小数点
                    customerOrderTransactionMoney.setText(String.format("%.2f",
                            orderTransactionMoney));
                }
            }

            //未成交订单的数量
            undoneCustomerOrderTransactionNum.setText(StringUtils.isEmpty(itemDatas.onsaleOrderNum)
                    ? "不详" : itemDatas.onsaleOrderNum);

            if (StringUtils.isEmpty(itemDatas.onsaleOrderPrice)) {
                undoneCustomerOrderTransactionMoney.setText("不详");
            } else {
                //订单的总价
                Float undoneOrderTransactionMoney = Float.parseFloat(itemDatas.onsaleOrderPrice);

                // The same conversion as the finished amount, applied to onsaleOrderPrice.
                if (undoneOrderTransactionMoney > 10000) {
                    //说明这是一个大于一万元的数据
                    undoneCustomerOrderTransactionMoney.setText(
                            undoneOrderTransactionMoney / 10000 + "");
                    //进行金钱的单位换算
                    undoneCustomerOrderTransactionYuan.setText("万元");
                } else {
                    undoneCustomerOrderTransactionYuan.setText("元");
                    //一切金钱都保留两位小数点
                    undoneCustomerOrderTransactionMoney.setText(String.format("%.2f",
                            undoneOrderTransactionMoney));
                }
            }
        }

        /**
         * 得到指定的item的布局文件
         * @param position 所在位置
         * @return 布局文件的id值
         */
        @Override
        public int getItemLayoutId(int position) {
            // Every row uses one layout, whatever its position.
            return R.layout.item_customer_view;
        }
    }
}
