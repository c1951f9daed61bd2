/*
 * Builds the strategy home page: an advertisement banner, four shortcut images, and a list of
 * strategy articles where tapping an entry opens the details screen. loadPagerData fetches the ads
 * and the list together, and bindDataToSuccessView feeds them into the banner and the list
 * adapter, using a single default banner image when no ads come back. Pull-to-refresh reloads only
 * the list asynchronously and swaps the adapter's data, keeping mStrategyHomeItemData in step so
 * that taps resolve to the right entry. Two shortcuts require login, and the other two open their
 * screens directly.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.HotCakesActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.MakePlanActivity;
import com.dorroro.activities.ShareStrategyActivity;
import com.dorroro.activities.StrategyDetailsActivity;
import com.dorroro.activities.SuperAgentActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.AdvertiseBean;
import com.dorroro.beans.StrategyHomeBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GetAdProtocol;
import com.dorroro.protocal.StrategyHomeProtocal;
import com.dorroro.utils.AdapterListViewUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.BannerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 描    述：策略中心
 */
public class StrategyHomeController extends BaseController implements View.OnClickListener {


    private static final String TAG = "StrategyHomeController";
    /**
     * Intent extra key under which a tapped entry's ids are passed to the details screen.
     */
    public static final String EXTRA_IDS = "extra_ids";
    private StrategyListAdapter mAdapter;
    private final StrategyHomeProtocal mProtocal;
    private GetAdProtocol mAdProtocol;
    private View mRootView;
    private SwipeRefreshLayout mSwipeRefresh;
    private StrategyHomeBean mStrategyHomeBean;
    private ListView mListView;

    private AdvertiseBean bean;
    /**
     * List currently shown; item clicks index into it by position, so it must be replaced whenever
     * the adapter's data is.
     */
    private List<StrategyHomeBean.ItemBean> mStrategyHomeItemData;
    private final Activity mActivity;
    private ImageView mPlanIv;
    private ImageView mNewIv;
    private ImageView mMoneyIv;
    private ImageView mShareIv;
    private BannerView mBannerView;
    private ScrollView mScrollView;

    public StrategyHomeController(Context context) {
        super(context);
        mProtocal = new StrategyHomeProtocal(context);
        mAdProtocol = new GetAdProtocol(context);
        // getContext() must be an Activity, because this cast throws for any other Context.
        mActivity= (Activity) getContext();
    }

    /**
     * 返回成功的视图
     *
     * @return 初始化成功的视图
     */
    @Override
    public View initSuccessView() {
        // The root view is inflated only once and then reused, so repeated calls return the same
        // views.
        if (mRootView == null) {
            mRootView = mLayoutInflater.inflate(R.layout.controller_strategy_home, null);
            mSwipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.controller_strategy_home_swipe_ly);
            mScrollView = (ScrollView) mRootView.findViewById(R.id.controller_strategy_home_sv);
            mBannerView = (BannerView) mRootView.findViewById(R.id.controller_strategy_banner_view);
            mPlanIv = (ImageView) mRootView.findViewById(R.id.strategy_tv_plan);
            mNewIv = (ImageView) mRootView.findViewById(R.id.strategy_tv_new);
            mMoneyIv = (ImageView) mRootView.findViewById(R.id.strategy_tv_money);
            mShareIv = (ImageView) mRootView.findViewById(R.id.strategy_tv_share);
            //listView
            mListView = (ListView) mRootView.findViewById(R.id.controller_strategy_home_lv);
            // The list gives up focus so that focus does not jump into it inside the surrounding
            // scroll view.
            mListView.setFocusable(false);
            mListView.setFocusableInTouchMode(false);
            mListView.requestFocus();

        }
        return mRootView;
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sends no parameters and reloads only the list; the ads stay as they were
                // bound.
                mProtocal.executeAsyncNetworkToJson(null, "post", new BaseProtocal.NetworkCallback() {
                    @Override
                    public void onSuccess(String jsonString) {
                        // The adapter and mStrategyHomeItemData both receive the new list, so item
                        // positions keep matching the click handler.
                        mStrategyHomeBean = mProtocal.processJson(jsonString);
                        mStrategyHomeItemData = mStrategyHomeBean.item;
                        mAdapter.setChangeAdapterData(mStrategyHomeBean.item);
                        mAdapter.notifyDataSetChanged();
                        // The refresh spinner is stopped on success and on failure alike.
                        if (mSwipeRefresh != null) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFails(IOException e) {
                        ToastUtils.showToast("刷新攻略数据失败", mContext);
                        if (mSwipeRefresh != null) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }
                });
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), StrategyDetailsActivity.class);
                // The position indexes mStrategyHomeItemData directly; no header views are added
                // to this list.
                intent.putExtra(EXTRA_IDS, mStrategyHomeItemData.get(position).ids);
                getContext().startActivity(intent);
            }
        });
        mPlanIv.setOnClickListener(this);
        mMoneyIv.setOnClickListener(this);
        mNewIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
    }

    /**
     * 视图状态改变
     */
    @Override
    public void onShowSuccessView() {
        // Stops any refresh spinner once the page is shown, whatever triggered the load.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * 网络不可用
     */
    @Override
    protected void onNetworkDisable() {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * 加载广告和攻略数据
     *
     * @return 该页面需要的初始状态（1300 成功，1100 网络异常）
     */
    @Override
    public int loadPagerData() {
        // Ads are requested with the session key and area number "2", and the list is fetched only
        // after that call returns; an exception from either call, including a null list bean,
        // reports the failed state.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionKey", UserBean.getInstance().getSessionKey());
            params.put("areaNo", "2");
            bean = mAdProtocol.loadDataFromNetWork(params);
            mStrategyHomeBean = mProtocal.loadDataFromNetWork();
            // An empty or missing list still counts as success, but mStrategyHomeItemData keeps
            // its earlier value (null on the first load).
            if (mStrategyHomeBean.item == null || mStrategyHomeBean.item.size() == 0) {
                return STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
        mStrategyHomeItemData = mStrategyHomeBean.item;
        return STATE_PAGER_LOAD_SUCCESS;
    }

    /**
     * Returns the scroll view found in the inflated layout; it is null until initSuccessView has
     * run.
     */
    public ScrollView getScrollView(){
        return mScrollView;
    }

    /**
     * 将加载到的数据和控件建立显示关系
     */
    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        //广告数据从服务器得到
        List<AdvertiseBean.AdItem> item = bean == null ? null : bean.item;
        mBannerView.transData(item);
        if (item != null && item.size() != 0) {
            // Only the picture paths are passed to setData, in the server's order; three ads give
            // an array of three paths.
            String[] arr = new String[item.size()];
            for (int n = 0; n < item.size(); n++) {
                arr[n] = item.get(n).picPath;
            }
            mBannerView.setData(arr);
        } else {
            // With no ads, the banner still shows exactly one fixed default image.
            String[] arr = {"https://www.shop.example/files/adv/banner.png"};
            mBannerView.setData(arr);
        }
        //设置Adapter
        if (mAdapter == null) {
            // The adapter is created only once, from the first list; later binds only notify it.
            mAdapter = new StrategyListAdapter(mContext, mStrategyHomeItemData);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        //重置listView的高
        AdapterListViewUtils.setListViewHeightBasedOnChildren(mListView);
    }

    @Override
    public void onClick(View v) {
        // The plan and money shortcuts check login first; the new and share shortcuts open without
        // it.
        switch (v.getId()){
            case R.id.strategy_tv_plan:
                startIfLoggedIn(MakePlanActivity.class);
                break;
            case R.id.strategy_tv_new:
                currentStartActivity(HotCakesActivity.class, false, 0);
                break;
            case R.id.strategy_tv_money:
                startIfLoggedIn(SuperAgentActivity.class);

                break;
            case R.id.strategy_tv_share:
                currentStartActivity(ShareStrategyActivity.class, false,0);
                break;
        }
    }

    /**
     * Opens clazz when the user is logged in, otherwise the login screen; nothing here returns to
     * the original target after login.
     */
    private void startIfLoggedIn(Class clazz){
        if (LoginUtils.isLogin()) {
            Intent intent = new Intent(mActivity, clazz);
            mActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Every call here passes hasResult as false, so requestCode is ignored in practice.
     */
    private void currentStartActivity(Class<? extends Activity> clazz, boolean hasResult, int requestCode) {
        Intent intent = new Intent(mActivity, clazz);
        if (hasResult) {
            mActivity.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivity(intent);
        }
    }


    /**
     * 基本数据适配器
     */
    class StrategyListAdapter extends SelfBaseAdapter<StrategyHomeBean.ItemBean> {

        public StrategyListAdapter(Context context, List<StrategyHomeBean.ItemBean> itemData) {
            super(context, itemData);
        }

        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, StrategyHomeBean.ItemBean itemBean, int position) {
            ImageView strategyIv = (ImageView) viewHolder.getView(R.id.item_strategy_iv);
            TextView strategyTv = (TextView) viewHolder.getView(R.id.item_strategy_tv);
            // Each row loads its picture from the site root plus picPath, falls back to a bundled
            // image on error, and shows the item title.
            Picasso.with(StrategyHomeController.this.getContext())
                    .load("https://www.shop.example"+itemBean.picPath)
                    .error(R.mipmap.picture)
                    .into(strategyIv);
            strategyTv.setText(itemBean.title);
        }

        @Override
        public int getItemLayoutId(int position) {
            // Every row uses the same layout, whatever its position.
            return R.layout.item_strategy_home;
        }
    }

}
