/*
 * Shows hot-selling products in a paged XListView that loads more when pulled up. loadPagerData
 * fetches page 1 with the parameters built in the constructor. bindDataToSuccessView then reads
 * the total page count and decides whether pulling up is allowed, and GetDataTask fetches each
 * further page off the main thread and appends it to HotcakesAdapter. pagerNumber, mTotalPager and
 * mParamsMaps are shared by the first load and the task, so the page counter only moves forward.
 * Tapping a row opens AskForAgentActivity with that product's pids and ids.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.AskForAgentActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.HotCakesBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.HotCakesProtocal;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热销产品的控制器
 */
public class HotCakesController extends BaseController {
    private final static String TAG = "HotCakesController";
    /**
     * Sets how many items are asked for per page; it is sent as the pageSize text on every
     * request.
     */
    private final static int PAGER_SIZE = 5;
    private final static String SORTID_VALUE = "2";

    private View mRootView;
    private XListView mHotcakesLv;

    private final HotCakesProtocal mProtocal;
    private final Map<String, String> mParamsMaps;

    private HotCakesBean mHotCakesBean;
    /**
     * Holds the last page requested, starting at 1; GetDataTask raises it before each request.
     */
    private int pagerNumber = 1;
    private int mTotalPager;

    private HotcakesAdapter mAdapter;
    private final Activity mActivity;

    /**
     * Created on the first tap and then reused, so each tap overwrites the same extras before
     * starting the activity.
     */
    private Intent mIntent;

    public HotCakesController(Context context) {
        super(context);
        mActivity = (Activity) context;
        mProtocal = new HotCakesProtocal(context);
        mParamsMaps = new HashMap<String, String>();
        // The session key is read once here, and later pages read it again from UserBean when the
        // map is rebuilt.
        mParamsMaps.put("sessionKey", UserBean.getInstance().getSessionKey());
        mParamsMaps.put("sortId", SORTID_VALUE);
        mParamsMaps.put("pageNumber", pagerNumber + "");
        mParamsMaps.put("pageSize", PAGER_SIZE + "");
    }

    @Override
    public View initSuccessView() {
        mRootView = mLayoutInflater.inflate(R.layout.controller_hotcakes, null);
        mHotcakesLv = (XListView) mRootView.findViewById(R.id.hotcakes_lv);
        // Pull-down refresh is off and pull-up loading is on, but bindDataToSuccessView may switch
        // pull-up loading off again.
        mHotcakesLv.setPullRefreshEnable(false);
        mHotcakesLv.setPullLoadEnable(true);
        return mRootView;
    }

    @Override
    protected View initPagerEmpty() {
        // Reuses the base empty view and only changes the text of its child with id textView.
        View view = super.initPagerEmpty();
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText("暂时没有发现热销产品！");
        return view;
    }

    @Override
    public int loadPagerData() {
        try {
            mHotCakesBean = mProtocal.loadDataFromNetWork(mParamsMaps);

            // A null bean, a null item list and an empty item list all lead to the empty page, and
            // any exception while loading leads to the failure page.
            if (mHotCakesBean == null || mHotCakesBean.item == null || mHotCakesBean.item.size() == 0) {
                return STATE_PAGER_LOAD_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
        return STATE_PAGER_LOAD_SUCCESS;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();

        //获取总页数
        mTotalPager = mHotCakesBean.splitPage.totalPage;
        // Pull-up loading stays on only while more pages remain. With totalPage 1 and pagerNumber
        // 1, the check 1 >= 1 turns it off at once, while totalPage 4 leaves it on.
        if (pagerNumber >= mTotalPager) {//表示加载完
            mHotcakesLv.setPullLoadEnable(false);
        } else {//没有加载完
            mHotcakesLv.setPullLoadEnable(true);
        }

        mAdapter = new HotcakesAdapter(mContext, mHotCakesBean.item);
        mHotcakesLv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mHotcakesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the list position down by one before indexing the items, so a tap on
                // position 1 opens item 0.
                position = position - 1;
                if (mIntent == null) {
                    mIntent = new Intent(mActivity, AskForAgentActivity.class);
                }

                mIntent.putExtra("productIds", mHotCakesBean.item.get(position).pids);
                mIntent.putExtra("ids",mHotCakesBean.item.get(position).ids);
                mActivity.startActivity(mIntent);
            }
        });
        mHotcakesLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Waits two seconds, shows a toast and stops the indicators without loading any
                // data.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("正在刷新",mContext);
                        onLoad();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Creates a new task for each pull, since an AsyncTask instance can only be
                // executed once.
                new GetDataTask().execute();
            }
        });
    }


    private void onLoad() {
        // Stops both indicators, because this same method ends either kind of load.
        mHotcakesLv.stopRefresh();
        mHotcakesLv.stopLoadMore();
    }

    /**
     * 刷新加载更多数据
     */
    private class GetDataTask extends AsyncTask<Void, Void, HotCakesBean> {

        @Override
        protected HotCakesBean doInBackground(Void... params) {
            HotCakesBean data = null;

            // Once pagerNumber passes mTotalPager, no request is made and null is returned, which
            // onPostExecute treats as the bottom of the list. For example, with 3 total pages and
            // pagerNumber 1, the request asks for page 2 and pagerNumber becomes 2.
            if (pagerNumber <= mTotalPager) {
                // The map is rebuilt rather than patched so that the page number and session key
                // are current, and it is the same map the first load used.
                mParamsMaps.clear();
                mParamsMaps.put("sessionKey", UserBean.getInstance().getSessionKey());
                mParamsMaps.put("sortId", SORTID_VALUE);
                mParamsMaps.put("pageNumber", (++pagerNumber) + "");
                mParamsMaps.put("pageSize", PAGER_SIZE + "");

                try {
                    data = mProtocal.loadDataFromNetWork(mParamsMaps);
                } catch (Exception e) {
                    // A failed request also returns null, so a network error shows up as the end
                    // of the list rather than as an error.
                    e.printStackTrace();
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(HotCakesBean result) {
            // Results are appended only when the adapter exists and the page has items; any other
            // outcome marks the footer as having reached the bottom.
            if (mAdapter != null && result != null && result.item.size() > 0) {
                mAdapter.addAdapterData(result.item);
            } else {
                if (mHotcakesLv != null) {
                    mHotcakesLv.getFootView().isArriveBottom(true);
                }
            }

            // Runs in every case so that the load-more indicator never stays spinning.
            onLoad();
            super.onPostExecute(result);
        }
    }


    /**
     * ListView的适配器
     */
    class HotcakesAdapter extends SelfBaseAdapter<HotCakesBean.HotCakesItem> {

        public HotcakesAdapter(Context context, List<HotCakesBean.HotCakesItem> list) {
            super(context, list);
        }

        @Override
        public void bindItemViewData(CommonViewHolder holder, HotCakesBean.HotCakesItem data, int position) {
            ImageView roundIv = (ImageView) holder.getView(R.id.item_hotcakes_list_icon);
            TextView tvTitle = (TextView) holder.getView(R.id.item_hotcakes_list_title);
            TextView tvContent = (TextView) holder.getView(R.id.item_hotcakes_list_content);

            // The image URL is the fixed host plus icon1, and R.mipmap.picture2 is shown if the
            // image fails to load.
            Picasso.with(mContext).load("https://www.market.example" + data.icon1).error(R.mipmap.picture2).into(roundIv);
            tvTitle.setText(data.name);
            tvContent.setText(data.functions);
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_hotcakes_view;
        }
    }
}
