/*
 * Runs the custom-plan page: it loads the supplier plan list for the session key into a ListView,
 * fetches product statistics asynchronously into three counters, and runs a server search on every
 * text change of the search bar. Search results replace the adapter data on the main thread, so
 * the list always reflects the most recent response handled. Item clicks open plan details by the
 * item's ids, and the shortcut rows open the collection or history pages. mMap is shared by the
 * initial load and every search, and mAdapter must exist before any search response arrives.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.HistoryActivity;
import com.dorroro.activities.MyCollectActivity;
import com.dorroro.activities.PlanDetailsActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.MyApplication;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.SupplierPlanBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.MakePlanProtocal;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.SearchBarView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Description: 定制方案页面
 */
public class MakePlanController extends BaseController implements View.OnClickListener
{

    private static final String TAG = "MakePlanController";
    private View mRootView;
    private ListView mPlanListView;
    private SearchBarView mSearchBar;
    private LinearLayout mCollectLL;
    private LinearLayout mGroupLL;
    private LinearLayout mHistoryLL;
    private MakePlanProtocal mProtocal;
    /**
     * Filled by loadPagerData; its item list seeds the adapter in bindDataToSuccessView.
     */
    private SupplierPlanBean mSupplierPlanBean;
    private SupplierPlanAdapter mAdapter;
    private final Activity mActivity;
    private TextView mProductNumber;
    private TextView mHotcakesProduct;
    private TextView mHotcakesPlan;
    /**
     * One map is reused for the initial load and all searches, which is why each request clears it
     * before adding keys.
     */
    private Map<String, String> mMap;
    private BaseProtocal<ProductStasBean> mProductStatProtocal;

    public MakePlanController(Context context)
    {
        super(context);
        mActivity = (Activity) context;
        mProtocal = new MakePlanProtocal(context);
        // Anonymous protocol supplying the statistics endpoint and parsing its JSON with the base
        // class's Gson into ProductStasBean.
        mProductStatProtocal = new BaseProtocal<ProductStasBean>(context)
        {
            @Override
            public String protocalUrl()
            {
                return "https://www.shopsite.example/api/product/getProductStat";
            }

            @Override
            public ProductStasBean processJson(String jsonString) throws JsonSyntaxException
            {
                return mGson.fromJson(jsonString, ProductStasBean.class);
            }
        };
        mMap = new HashMap<>();
    }

    @Override
    public View initSuccessView()
    {
        mRootView = mLayoutInflater.inflate(R.layout.controller_make_plan, null);
        //findView
        mPlanListView = (ListView) mRootView.findViewById(R.id.controller_make_plan_lv);
        mSearchBar = (SearchBarView) mRootView.findViewById(R.id.make_plan_searchBar);
        mCollectLL = (LinearLayout) mRootView.findViewById(R.id.my_collect_ll);
        mGroupLL = (LinearLayout) mRootView.findViewById(R.id.group_ll);
        mHistoryLL = (LinearLayout) mRootView.findViewById(R.id.hidstory_plan_ll);
        mProductNumber = (TextView) mRootView.findViewById(R.id.plan_product_number);
        mHotcakesProduct = (TextView) mRootView.findViewById(R.id.plan_hotcakes_product);
        mHotcakesPlan = (TextView) mRootView.findViewById(R.id.hotcakes_plan);
        return mRootView;
    }

    @Override
    public int loadPagerData()
    {
        int result;
        try
        {
            // Clearing removes a productName left by an earlier search, so the full list is
            // requested here.
            mMap.clear();
            mMap.put("sessionKey", UserBean.getInstance().getSessionKey());
            mSupplierPlanBean = mProtocal.loadDataFromNetWork(mMap);
            // Only a null bean counts as empty; a bean with an empty item list still reports
            // success.
            if (mSupplierPlanBean == null)
            {
                result = STATE_PAGER_LOAD_EMPTY;
            } else
            {
                result = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            result = STATE_PAGER_LOAD_FAILED;
        }
        return result;
    }

    @Override
    public void bindDataToSuccessView()
    {
        super.bindDataToSuccessView();
        // Posts with no parameters; the statistics are filled in whenever the callback fires,
        // independent of the list setup below.
        mProductStatProtocal.executeAsyncNetworkToJson(null, "post", new BaseProtocal.NetworkCallback()
        {
            @Override
            public void onSuccess(String jsonString)
            {

                // An empty body writes "-2" into all three counters while a network failure writes
                // "-1", so the two cases can be told apart on screen.
                if (!TextUtils.isEmpty(jsonString))
                {
                    ProductStasBean planBean = mProductStatProtocal.processJson(jsonString);
                    mProductNumber.setText(planBean.item.productNum);
                    mHotcakesProduct.setText(planBean.item.hotProductNum);
                    mHotcakesPlan.setText(planBean.item.hotPlanNum);
                } else
                {
                    mProductNumber.setText("-2");
                    mHotcakesProduct.setText("-2");
                    mHotcakesPlan.setText("-2");
                }
            }

            @Override
            public void onFails(IOException e)
            {
                mProductNumber.setText("-1");
                mHotcakesProduct.setText("-1");
                mHotcakesPlan.setText("-1");
            }
        });
        // Built from the initial result; later searches swap its data rather than creating a new
        // adapter.
        mAdapter = new SupplierPlanAdapter(mContext, mSupplierPlanBean.item);
        mPlanListView.setAdapter(mAdapter);
    }

    @Override
    public void initEvent()
    {
        //跳转详情页
        mPlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
            {
                Intent intent = new Intent(mActivity, PlanDetailsActivity.class);
                // Reads from the adapter rather than mSupplierPlanBean so the position matches the
                // list currently displayed, including search results.
                List<SupplierPlanBean.SupplierItem> adapterData = mAdapter.getAdapterData();

                String ids = adapterData.get(position).ids;
                intent.putExtra("ids", ids);
                // The session key travels with the ids so the details page can make its own
                // requests.
                intent.putExtra("sessionKey", UserBean.getInstance().getSessionKey());
                mActivity.startActivity(intent);
            }
        });
        //点击事件
        mCollectLL.setOnClickListener(this);
        mGroupLL.setOnClickListener(this);
        mHistoryLL.setOnClickListener(this);

        //添加搜索准备
        //每次预输入检索完毕后,再次初始化并发送重新搜索请求网络请求.
        mSearchBar.setOnSearchTextChangedListener(new SearchBarView.OnSearchTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Concatenating with an empty string turns the CharSequence into a String for the
                // request map.
                String inputContent = s + "";
                //查询网络
                mMap.clear();
                mMap.put("sessionKey", UserBean.getInstance().getSessionKey());
                mMap.put("productName", inputContent);
                // A request is sent on every text change, and OkHttp calls back on a background
                // thread, which is why UI updates below are posted to the main handler.
                mProtocal.executeAsyncNetwork(mMap, "post", new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        Log.d("sss", "onFailure()..." + Thread.currentThread().getName());
                        e.printStackTrace();
                        ToastUtils.showToast("搜索失败", mContext);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        Log.d("sss", "onResponse()..." + Thread.currentThread().getName());
                        if (response.isSuccessful())
                        {
                            // The body can be read only once, so it is converted and parsed in a
                            // single step.
                            final SupplierPlanBean bean = mProtocal.processJson(response.body().string());
                            // For a null bean, a null list or an empty list, the user is told
                            // nothing matched; a non-null bean still replaces the adapter data, so
                            // an empty result clears the list.
                            if (bean == null || bean.item == null || bean.item.size() == 0)
                            {

                                MyApplication.getMainHandler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {

                                        ToastUtils.showToast("没有找到搜索相关的", mContext);
                                        if (bean != null)
                                        {
                                            mAdapter.setChangeAdapterData(bean.item);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Returning here keeps the success update below from also being
                                // posted.
                                return;
                            }

                            // bean is final so both Runnables can capture it.
                            MyApplication.getMainHandler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mAdapter.setChangeAdapterData(bean.item);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        } else
                        {
                            // A non-successful HTTP status only shows a toast and leaves the
                            // current list unchanged.
                            MyApplication.getMainHandler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ToastUtils.showToast("搜索失败", mContext);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only logs; all searching is driven by onTextChanged.
                Log.d(TAG, "这里执行了多少次");
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The group row only shows a toast, and ids not listed here are ignored.
        switch (v.getId())
        {
            case R.id.my_collect_ll:
                startActivity(MyCollectActivity.class);
                break;
            case R.id.group_ll:
                ToastUtils.showToast("正在探索中...", mContext);
                break;
            case R.id.hidstory_plan_ll:
                startActivity(HistoryActivity.class);
                break;
        }

    }

    /**
     * Opens the given activity from the hosting activity without any extras.
     */
    public void startActivity(Class clazz)
    {
        Intent intent = new Intent(mActivity, clazz);
        mActivity.startActivity(intent);
    }

    /**
     * Mirrors the statistics JSON for Gson; every count is a String so it can be passed straight
     * to setText.
     */
    public class ProductStasBean
    {
        public String code;
        public ProductStasItem item;
        public String msg;

        public class ProductStasItem
        {
            public String productNum;
            public String hotPlanNum;
            public String hotProductNum;
        }
    }

    class SupplierPlanAdapter extends SelfBaseAdapter<SupplierPlanBean.SupplierItem>
    {

        public SupplierPlanAdapter(Context context, List<SupplierPlanBean.SupplierItem> list)
        {
            super(context, list);
        }

        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, final SupplierPlanBean.SupplierItem data, int position)
        {
            ImageView image = (ImageView) viewHolder.getView(R.id.item_suppler_plan_iv);
            TextView desc = (TextView) viewHolder.getView(R.id.item_suppler_plan_tv);
            CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.item_suppler_check);

            // The picture path from the server is relative and is prefixed with the site host; a
            // failed load shows the fallback mipmap.
            Picasso.with(mContext).load("https://www.shopsite.example" + data.picPath).error(R.mipmap.picture2).into(image);
            desc.setText(data.title);
            // The listener is replaced before setChecked so that, for a recycled row, the check
            // state update writes to this item and not to the item the row showed before.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    data.isChecked = isChecked;
                }
            });
            checkBox.setChecked(data.isChecked);

        }

        @Override
        public int getItemLayoutId(int position)
        {
            // Every row uses the same layout regardless of position.
            return R.layout.item_suppler_plan;
        }
    }
}
