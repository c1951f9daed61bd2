/*
 * Hosts two tabbed pages, customers and contacts, inside the owning activity. initSuccessView
 * inflates the layout and styles the TabLayout. initData then builds the two fragments, wraps them
 * with their titles in CustomerPagerAdapter, and links the tabs to the ViewPager so the tab labels
 * come from getPageTitle. The controller itself requests no data.
 */
package com.dorroro.controller;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorroro.R;
import com.dorroro.activities.CustomerManagerActivity;
import com.dorroro.base.BaseController;
import com.dorroro.fragments.ContactManagerFragment;
import com.dorroro.fragments.CustomerManagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户和联系人项的控制器
 */
public class CustomerManagerController extends BaseController {

    //用来显示客户和联系人的对应内容的页面
    private ViewPager mViewPager;

    //客户和联系人的选项卡
    private TabLayout mTabPager;

    //管理客户和联系人的适配器对象
    private CustomerPagerAdapter mPagerAdapter;

    //当前控制器所属的activity界面
    private final CustomerManagerActivity mActivity;

    /**
     * 用于创建控制器
     * @param context 上下文环境
     */
    public CustomerManagerController(Context  context) {
        super(context);
        // The cast requires the context to be a CustomerManagerActivity, and any other context
        // throws ClassCastException here; the activity supplies the support FragmentManager.
        mActivity = (CustomerManagerActivity) context;
    }

    /**
     * 返回客户选项中不同项的界面
     * @return 客户和联系人选项控制器的对应布局文件
     */
    @Override
    public View initSuccessView() {

        View view = mLayoutInflater.inflate(
                R.layout.controller_customer_manager_view, null);

        //获得活动中的选项卡的控制器,管理客户和联系人的两个对象间的切换
        mViewPager = (ViewPager) view.findViewById(R.id.controller_customer_manager_view_pager);
        // Both views must be found before initData runs, because it sets the pager's adapter and
        // links the tabs to that pager.
        mTabPager = (TabLayout) view.findViewById(R.id.controller_customer_manager_tab_layout);
        //两个选择项之间的指示器的颜色
        mTabPager.setSelectedTabIndicatorColor(Color.parseColor("#fdbe1a"));
        //两个选择项之间的指示器的高度
        mTabPager.setSelectedTabIndicatorHeight(8);
        //选项卡文字颜色 非选中状态文字颜色，选中状态文字颜色
        mTabPager.setTabTextColors(Color.parseColor("#333333"),Color.parseColor("#fdbe1a"));

        //初始化对应的数据
        initData();

        return view;
    }

    /**
     * 此方法用于填充客户和联系人对应的Fragment
     */
    private void initData() {
        //创建客户和联系人对应的Fragment的集合对象
        ArrayList<Fragment> fragments = new ArrayList<>();

        //将客户对应的Fragment界面添加到集合中
        fragments.add(new CustomerManagerFragment());
        //将联系人对应的Fragment添加到集合中
        fragments.add(new ContactManagerFragment());

        //获取活动界面的FragmentManager对象
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();

        //选项卡的标题
        String[] titles = new String[]{"客户","联系人"};

        //将对应的数据填充到适配器中
        mPagerAdapter = new CustomerPagerAdapter(fragmentManager, fragments, titles);
        // Fragments and titles match by index: position 0 is CustomerManagerFragment under 客户, and
        // position 1 is ContactManagerFragment under 联系人.
        mViewPager.setAdapter(mPagerAdapter);
        // Called after setAdapter so the TabLayout builds one tab per adapter page, labelled
        // through getPageTitle.
        mTabPager.setupWithViewPager(mViewPager);
    }

    /**
     * 返回正在管理的ViewPager对应的对象
     * @return 返回正在管理的ViewPager对应的对象
     */
    public ViewPager getViewPager() {
        // Returns null until initSuccessView has run.
        return mViewPager;
    }

    /**
     * 此控制器有两个对应的内容，因此不使用此方法来加载数据
     * @return -1
     */
    @Override
    public int loadPagerData() {
        // No request is made; -1 is returned instead of one of the load-state values.
        return -1;
    }

    /**
     * 这个类用来将对应的客户和联系人界面对应的Fragment管理起来
     */
    class CustomerPagerAdapter extends FragmentPagerAdapter{

        //对应的Fragment的集合对象
        private List<Fragment> mFragments;
        //对应的每个选项卡的按钮标题的数组对象
        private String[] mTitles;

        /**
         * 这个构造方法用于创建对应的对象
         * @param fm Activity对应的FragmentManager对象
         * @param fragments 对应Fragment的集合对象
         * @param titles 对应每个选项卡的标题数组对象
         */
        public CustomerPagerAdapter(FragmentManager fm,
                                    List<Fragment> fragments,String[] titles) {
            super(fm);
            //标题数量必须与Fragment数量一致
            if (fragments.size() != titles.length){
                // Rejects mismatched input up front, such as two fragments with one title, so
                // getPageTitle never indexes past mTitles.
                throw new IllegalArgumentException(
                        "fragments and titles need consistent length!!! ");
            }
            // Both are stored as passed, not copied.
            mFragments = fragments;
            mTitles = titles;
        }

        /**
         * 得到指定位置的Fragment对象
         * @param position 位置
         * @return 指定位置的Fragment对象
         */
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances by index, so each page shows the same fragment object
            // that initData created.
            return mFragments.get(position);
        }

        /**
         * 得到Fragment的个数
         * @return Fragment的个数
         */
        @Override
        public int getCount() {
            // The page count is the fragment count, which the constructor ties to the title count.
            return mFragments.size();
        }

        /**
         * 要每一个页面都有一个标题，就重写这个方法
         * @param position 页面的位置
         * @return 页面的标题
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
