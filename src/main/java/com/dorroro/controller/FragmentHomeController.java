/*
 * Drives the home screen: a list header with an ad banner, a search box and a label tab bar, a
 * floating copy of that tab bar, and a product list with pull-to-refresh and load-more.
 * loadPagerData fetches the ads, the first product page and the labels, and returns an empty,
 * success or failed state. bindDataToSuccessView reads those three results, so it needs a
 * successful loadPagerData first, and initEvent uses the views, so it needs initSuccessView first.
 * Later refreshes, tab switches and load-more all run through MyTask. MyTask reads the shared
 * fields currentLabelId, marketingAreaId, pageNumber and the static isLoadMore when it builds its
 * request and decides whether to append or replace. mAllDatas is the one list the adapter shows,
 * and searches from getSearchData replace it as well.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorroro.R;
import com.dorroro.activities.AskForAgentActivity;
import com.dorroro.activities.SearchProductActivity;
import com.dorroro.adapters.HomeGoodListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.AdvertiseBean;
import com.dorroro.beans.BestBeanList;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.beans.LabelBean;
import com.dorroro.beans.UserBean;
import com.dorroro.cons.Zxparam;
import com.dorroro.protocal.BeastGoodProtocol;
import com.dorroro.protocal.GetAdProtocol;
import com.dorroro.protocal.LabelProtocol;
import com.dorroro.services.CheckVersionService;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.BannerView;
import com.dorroro.views.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页Fragment相关的Controller
 */

public class FragmentHomeController extends BaseController {
    private static final String TAG = FragmentHomeController.class.getSimpleName();
    /**
     * 每次请求的条数
     */
    public static int PAGE_SIZE = 10;

    /**
     * Lives inside the list header, so it is looked up from layoutHead and not from the fragment
     * view.
     */
    private BannerView bannerView;

    private Context context;
    /**
     * Holds the item list of the first product response and is cleared on each reload and on each
     * replacing refresh.
     */
    private ArrayList<BestGoodBean> dataList;
    /**
     * The adapter is built on this exact list object, so every update changes it in place and then
     * calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<BestGoodBean> mAllDatas;
    /**
     * 上拉下拉控件
     */
    private RefreshLayout mRefresh;

    /**
     * 标签菜单
     */
    private TabLayout tabLayout;
    /**
     * Holds the product response from loadPagerData; a replacing refresh in onPostExecute clears
     * its item list.
     */
    private BestBeanList bestBeanList;
    private ListView listView;
    /**
     * Created once in bindDataToSuccessView; both the search callback and MyTask rely on it being
     * non-null when they notify it.
     */
    private HomeGoodListAdapter adapter;
    /**
     * 当前选择的次级标签ID
     */
    private String currentLabelId = "";
    /**
     * 标签列表返回的数据
     */
    private LabelBean labelList;
    /**
     * Sits outside the list in the fragment layout and is shown only once the header has scrolled
     * far enough; its tabs match tabLayout position for position.
     */
    private TabLayout float_tabLayout;
    /**
     * 当前的页数（用于刷新更多）
     */
    private int pageNumber = 1;
    private LabelProtocol labelProtocol;
    private BeastGoodProtocol beastGoodProtocol;
    /**
     * 为true时加载更多，为false时刷新
     */
    private static boolean isLoadMore = false;
    /**
     * 商圈id
     */
    private String marketingAreaId;
    /**
     * Measured pixel height of the header, used as the scroll threshold for showing the floating
     * tab bar.
     */
    private int headViewHeight = 0;
    private View layoutHead;
    private RelativeLayout topview;
    private EditText it_search;
    /**
     * Replaced by a new task on every refresh.
     */
    private MyTask mTask;
    /**
     * Ad response from loadPagerData; bindDataToSuccessView reads its item list for the banner.
     */
    private AdvertiseBean bean;
    private GetAdProtocol mProtocol;

    /**
     * Creates the network protocol objects and the shared list here, while no views exist until
     * initSuccessView runs.
     */
    public FragmentHomeController(Context context) {
        super(context);
        this.context = context;
        labelProtocol = new LabelProtocol(context);
        beastGoodProtocol = new BeastGoodProtocol(context);
        mProtocol = new GetAdProtocol(context);
        /**
         * 瀑布流加载更多的临时Data体
         */
        mAllDatas = new ArrayList<>();
        /**
         * 关于搜索界面的实现
         */
        searchProtocal = new BaseProtocal<BestBeanList>(context) {

            @Override
            public String protocalUrl() {
                return "https://www.shop.example/api/product/ProductList";
            }

            @Override
            public BestBeanList processJson(String jsonString) {
                // Parses the search response with the protocol's own mGson into the same list type
                // the home page uses.
                return mGson.fromJson(jsonString, BestBeanList.class);
            }
        };
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home, null, false);
        listView = (ListView) view.findViewById(R.id.good_list_view);
        // The header is inflated on its own because it is added to the ListView as a header view.
        // The banner, the inner tab bar and the search box are found in layoutHead, while the
        // floating tab bar and the refresh layout are found in the fragment view. measure(0, 0)
        // passes an unspecified spec, so the height read next is the header's natural height.
        layoutHead = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head_layout, null);
        //提前测绘 HeadView的宽高
        layoutHead.measure(0, 0);
        //获取测量完毕后的高度并赋值
        headViewHeight = layoutHead.getMeasuredHeight();
        //界面添加HeadView头布局
        listView.addHeaderView(layoutHead);
        bannerView = (BannerView) layoutHead.findViewById(R.id.fragment_home_banner_view);
        topview = (RelativeLayout) layoutHead.findViewById(R.id.fragment_home_menu_top_view);
        //悬浮的TabLayout
        float_tabLayout = (TabLayout) view.findViewById(R.id.fragment_home_menu_float_view);
        mRefresh = (RefreshLayout) view.findViewById(R.id.fragment_home_refresh_view);
        tabLayout = (TabLayout) layoutHead.findViewById(R.id.fragment_home_menu_tab_layout);
        it_search = (EditText) layoutHead.findViewById(R.id.search_product_et);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.requestFocus();
        return view;
    }

    /**
     * Starts the version check service with isNotify false, fills in defaults, clears the old
     * results, and then makes three blocking network calls in turn. The first product request
     * always sends labelId "1" and whatever pageNumber currently holds.
     */
    @Override
    public int loadPagerData() {
        //检测版本服务
        Intent i = new Intent(mContext, CheckVersionService.class);
        i.putExtra("isNotify", false);
        mContext.startService(i);
        // The area is only defaulted when empty, so an area that is already set survives a reload.
        if (TextUtils.isEmpty(marketingAreaId)) {
            //默认加载登录进来用户所在的地区
            marketingAreaId = UserBean.getInstance().getDomainCode();
        }
        // Placeholder id, which bindDataToSuccessView replaces with the first label's id.
        if (TextUtils.isEmpty(currentLabelId)) {
            currentLabelId = "0";
        }
        if (dataList != null) {
            dataList.clear();
        }
        // The old response is dropped only when it has a non-null item list.
        if (bestBeanList != null) {
            if (bestBeanList.getItem() != null) {
                bestBeanList.getItem().clear();
                bestBeanList = null;
            }
        }

        try {
            HashMap<String, String> param = new HashMap<>();
            // Two maps are built: params is for the ad request (session and area number), and
            // param is for the product list request.
            HashMap<String,String> params=new HashMap<>();
            params.put("sessionKey",UserBean.getInstance().getSessionKey());
            params.put("areaNo","1");
            param.put("sessionKey", UserBean.getInstance().getSessionKey());
            param.put("labelId", "1");
            //排序规则
            param.put("sortId", "3");
            //商圈id
            param.put("areaId", marketingAreaId);
            param.put("pageSize", PAGE_SIZE + "");
            param.put("pageNumber", pageNumber + "");
            // Any exception from any of the three calls turns the whole load into
            // STATE_PAGER_LOAD_FAILED.
            bean= mProtocol.loadDataFromNetWork(params);
            //请求服务器数据
            bestBeanList = beastGoodProtocol.loadDataFromNetWork(param);
            labelList = labelProtocol.loadDataFromNetWork();
            // A null result from any one of the three requests makes the page count as empty;
            // bindDataToSuccessView dereferences all three without checks.
            if (bestBeanList == null || labelList == null||bean==null) {
                return STATE_PAGER_LOAD_EMPTY;
            }
            return STATE_PAGER_LOAD_SUCCESS;

        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        //绑定轮播图
        List<AdvertiseBean.AdItem> item = bean.item;
        bannerView.transData(item);
        if(item==null||item.size()==0)
        {
            // 使用网络图片
            String[] images = {"https://www.shop.example/files/adv/banner.png"};
            bannerView.setData(images);
        }
        else {
            //如果网络取出有数据，则替换
            String[] imageStr =new String[item.size()];
            for(int i=0;i<item.size();i++)
            {
                imageStr[i]=item.get(i).picPath;
            }
            bannerView.setData(imageStr);
        }
        //绑定标签和数据
        initSlidingMenu();
        // Set after the tabs are built, so that MyTask requests use the id of the label at tab
        // position 0.
        currentLabelId = labelList.item.get(0).labelId;
        LogUtils.d(TAG, currentLabelId + "====");
        dataList = bestBeanList.getItem();
        // mAllDatas receives the element references and not the list itself, so clearing dataList
        // later does not empty what the adapter shows.
        mAllDatas.addAll(dataList);
        adapter = new HomeGoodListAdapter(context, mAllDatas);
        listView.setAdapter(adapter);

    }
    /**
     * Positions 0 to 3 select that tab, and any higher position falls back to tab 1; for example 6
     * selects index 1. Selecting a tab fires the tab listener, which reloads the list.
     */
    public void setTabSelect(int position) {
        if(position<4)
        {
            tabLayout.getTabAt(position).select();
        }else{
            tabLayout.getTabAt(1).select();
        }

    }

    /**
     * A fresh MyTask is needed each time because an AsyncTask instance can be executed only once.
     * No arguments are passed, because doInBackground reads the controller's fields.
     */
    private void refreshGoodData() {
        mTask = new MyTask();
        mTask.execute();
    }

    /**
     * 根据标签动态添加菜单
     */
    private void initSlidingMenu() {
        // Existing tabs are removed first so that binding again does not add duplicates.
        tabLayout.removeAllTabs();
        // The loop bound is size()-1, so every label except the last gets a tab; 5 labels give 4
        // tabs. The listeners map tab position i to labelList.item.get(i).
        for (int i = 0; i < labelList.item.size()-1; i++) {
            //创建tab,并设置tab显示文字
            TabLayout.Tab tab = tabLayout.newTab();
            //获得用户自定义的tab布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.tab_menu_item, null);
            TextView tv = (TextView) view.findViewById(R.id.text1);
            //为tab里面的view添加tab的每号名字
            tv.setText(labelList.item.get(i).labelName);
            //将每一个定制好的view给tab容器
            tab.setCustomView(view);
            //将tab添加到tablayout
            tabLayout.addTab(tab);
        }
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fabe1a"));
        tabLayout.invalidate();

        // The floating bar is filled from the same labels in the same order, so the two bars can
        // be kept in step by position.
        float_tabLayout.removeAllTabs();
        for (int i = 0; i < labelList.item.size()-1; i++) {

            //创建tab,并设置tab显示文字
            TabLayout.Tab tab = float_tabLayout.newTab();

            //获得用户自定义的tab布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.tab_menu_item, null);
            TextView tv = (TextView) view.findViewById(R.id.text1);
            //为tab里面的view添加tab的每号名字
            tv.setText(labelList.item.get(i).labelName);
            //将每一个定制好的view给tab容器
            tab.setCustomView(view);
            //将tab添加到tablayout
            float_tabLayout.addTab(tab);

        }
        float_tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fabe1a"));


    }

    @Override
    public void initEvent() {
        super.initEvent();
        //根据滑动距离显示或隐藏悬浮TabLayout
        mRefresh.setOnDistanceListener(new RefreshLayout.OnDistanceListener() {
            @Override
            public void getDistance(int distance) {
                int showDistance = headViewHeight - 10;
                if (distance >= showDistance) {
                    //悬浮TabLayout显示
                    float_tabLayout.setVisibility(View.VISIBLE);
                } else {
                    //悬浮TabLayout隐藏
                    float_tabLayout.setVisibility(View.GONE);
                }
            }
        });
        //处理ListView的item点击响应事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AskForAgentActivity.class);
                //头布局和加载更多的脚布局不响应
                if (position < 1 || (position >= listView.getAdapter().getCount() - 1 && listView.getFooterViewsCount() >= 1)) {
                } else {
                    intent.putExtra("productIds", mAllDatas.get(position-1).getPids());
                    intent.putExtra("ids", mAllDatas.get(position-1).getIds());
                    context.startActivity(intent);
                }
            }
        });
        //监听下拉刷新事件
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay, the refresh goes back to page 1 in replace mode.
                mRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber = 1;
                        isLoadMore = false;
                        refreshGoodData();
                    }
                }, 1000);
            }
        });
        /**
         * 监听上拉事件（上拉加载更多）
         */
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // After a 1500 ms delay, the next page is requested in append mode, but only when
                // no pull-to-refresh is running.
                mRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRefresh.isRefreshing()) {
                            pageNumber++;
                            isLoadMore = true;
                            refreshGoodData();

                        }
                    }
                }, 1500);
            }
        });


        //处理商品搜索功能
        it_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchProductActivity.class);
                mContext.startActivity(intent);
            }
        });
        /**
         * TabLayout切换事件监听
         */
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Resets to page 1 in replace mode, shows the refresh spinner, cancels any
                // load-more state, maps the tab position to its label id and reloads. It then
                // mirrors the choice onto the floating bar.
                pageNumber=1;
                isLoadMore=false;
                mRefresh.setRefreshing(true);
                mRefresh.setLoading(false);
                int position = tab.getPosition();
                currentLabelId = labelList.item.get(position).labelId;
                LogUtils.d(TAG, "对应的DID是" + currentLabelId);
                refreshGoodData();
                // The count check covers the floating bar having no tabs yet.
                if (float_tabLayout.getTabCount() > 0) {
                    float_tabLayout.getTabAt(position).select();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Works like the inner bar's listener, except that it does not reset the loading state.
        // When it selects the tab that is already chosen on the inner bar, TabLayout reports a
        // reselection, whose handler is empty, so the two bars stop echoing each other.
        float_tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                currentLabelId = labelList.item.get(position).labelId;
                pageNumber=1;
                isLoadMore=false;
                mRefresh.setRefreshing(true);
                refreshGoodData();
                if (tabLayout.getTabCount() > 0) {
                    tabLayout.getTabAt(position).select();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private BaseProtocal<BestBeanList> searchProtocal;

    /**
     * 关于搜索界面实现
     *
     * @param content
     */
    public void getSearchData(String content,String labelId,String sortId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("keyword", content);
        params.put("labelId", labelId);
        // A search replaces the list, so it starts again from page 1 of the shared pageNumber.
        pageNumber = 1;
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", "10");
        params.put("sortId",sortId);
        searchProtocal.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson=new Gson();
                BestBeanList bestBeanList;
                bestBeanList = gson.fromJson(response, BestBeanList.class);
                // The response code decides the outcome: "0" means results, "-1" and "1" show
                // toasts, and any other code does nothing.
                if("0".equals(bestBeanList.getCode())) {
                    ArrayList<BestGoodBean> item;
                    item = bestBeanList.getItem();
                    mAllDatas.clear();
                    mAllDatas.addAll(item);
                    adapter.notifyDataSetChanged();
                    // History is kept as one string with entries joined by "|". split takes a
                    // regex, so the pipe has to be escaped.
                    String s = SharePrefUtil.read(mContext, "historyDatas", "");
                    String[] history = s.split("\\|");
                    StringBuilder build = new StringBuilder();
                    // The set takes Zxparam.keyWord plus at most the first 4 stored entries.
                    // Duplicates collapse, and HashSet does not keep order. For example, stored
                    // "a|b|c|d|e|" with keyword "x" gives the five entries x, a, b, c and d,
                    // written back in set order with a trailing "|".
                    Set<String> set = new HashSet<>();
                    set.add(Zxparam.keyWord);
                    if(history!=null)
                    {
                        for(int e=0;e<(history.length>4?4:history.length);e++)
                        {
                            set.add(history[e]);
                        }
                    }
                    for (String des : set) {
                        build.append(des).append("|");
                    }
                    LogUtils.d(TAG, build.toString());
                    SharePrefUtil.write(mContext, "historyDatas", build.toString());
                }else if("-1".equals(bestBeanList.getCode())){
                    ToastUtils.showToast("请重先登录",mContext);
                }else if("1".equals(bestBeanList.getCode()))
                {
                    ToastUtils.showToast("搜索失败",mContext);
                }
            }

            @Override
            public void onFails(IOException e) {
                // A failed search is only logged, and the list stays as it was.
                LogUtils.d("onFails == " + e.getMessage());
            }
        });
    }

    /**
     * Fetches one product page in the background, using the label, area and page held in the
     * controller's fields when it runs.
     */
    class MyTask extends AsyncTask<HashMap<String, String>, Void, ArrayList<BestGoodBean>> {


        @Override
        protected ArrayList<BestGoodBean> doInBackground(HashMap<String, String>... params) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("sessionKey", UserBean.getInstance().getSessionKey());
                param.put("labelId", currentLabelId);
                //排序规则
                param.put("sortId", "3");
                //商圈id
                param.put("areaId", marketingAreaId);
                param.put("pageSize", PAGE_SIZE + "");
                param.put("pageNumber", pageNumber + "");
                BestBeanList data = beastGoodProtocol.loadDataFromNetWork(param);
                if (data == null) {
                    return null;
                } else {
                    if (data.getItem() != null) {
                        return data.getItem();
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BestGoodBean> bestGoodBeen) {
            super.onPostExecute(bestGoodBeen);
            LogUtils.d(TAG, "此时flag是什么" + isLoadMore);
            mRefresh.setRefreshing(false);
            mRefresh.setLoading(false);
            if (bestGoodBeen == null) {

            } else {
                LogUtils.d(TAG, "是否已经刷新结束" + !mRefresh.isRefreshing());
                // isLoadMore true appends the page, or shows a toast when it is empty. isLoadMore false
                // replaces the whole list. A null result only stops the spinners and leaves the
                // list as it was.
                if (isLoadMore == true && bestGoodBeen.size() != 0) {

                    mAllDatas.addAll(bestGoodBeen);
                    adapter.notifyDataSetChanged();
                } else if (isLoadMore == true && bestGoodBeen.size() == 0) {
                    ToastUtils.showToast("没有更多数据", mContext);

                } else if (isLoadMore == false) {
                    mRefresh.getRefreshDataSize(bestGoodBeen.size());
                    bestBeanList.getItem().clear();
                    dataList.clear();
                    mAllDatas.clear();
                    mAllDatas.addAll(bestGoodBeen);
                    adapter.notifyDataSetChanged();


                }

            }
        }
    }
}
