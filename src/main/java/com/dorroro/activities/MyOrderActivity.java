/*
 * Shows the order screen as four tabs, with ViewPager pages paired to a TabLayout. initData builds
 * three OrdersFragment pages that differ only by their orderType argument, plus a
 * ResourceFragment. It then connects the adapter, optionally opens the last page, and links the
 * tabs to the pager. The tab text and indicator colours are set in initView.
 */
package com.dorroro.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.adapters.OrderFragmentAdapter;
import com.dorroro.fragments.OrdersFragment;
import com.dorroro.fragments.ResourceFragment;

import java.util.ArrayList;

/*
 * 我的订单界面，包含4个模块，ViewPager + Fragment
 *
 * */

public class MyOrderActivity extends BaseActivity {

    private OrderFragmentAdapter adapter;
    private ArrayList<Fragment> fragments;
    private TextView txtBack;  //返回上一个界面按钮
    private TabLayout titleTab;  //选项卡
    private ViewPager vpFragmentContainer;  //Fragment的容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        initView();
        initData();
        setListener();
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.my_order_activity_txt_back);
        titleTab = (TabLayout) findViewById(R.id.my_order_activity_tab_layout);
        vpFragmentContainer = (ViewPager) findViewById(R.id.my_order_activity_view_pager);
        // Unselected tabs use the first colour; the selected tab and the indicator use the second.
        titleTab.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#fabe1a"));
        titleTab.setSelectedTabIndicatorColor(Color.parseColor("#fabe1a"));
    }

    //初始化数据
    private void initData() {
        // Defaults to false, so the screen opens on the first tab unless the caller asks for the
        // resource tab.
        boolean isResOrder = getIntent().getBooleanExtra("isResource", false);

        // The list order fixes the tab order: orderType 0, then 2, then 1, then the resource page.
        fragments = new ArrayList<>();

        Bundle bundle1 = new Bundle();
        bundle1.putString("orderType","0");
        OrdersFragment buy_fragment = new OrdersFragment();
        buy_fragment.setArguments(bundle1);
        fragments.add(buy_fragment);

        OrdersFragment saler_fragment = new OrdersFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("orderType","2");
        saler_fragment.setArguments(bundle2);
        fragments.add(saler_fragment);

        OrdersFragment manager_fragment = new OrdersFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("orderType","1");
        manager_fragment.setArguments(bundle3);
        fragments.add(manager_fragment);

        ResourceFragment resource_fragment = new ResourceFragment();
        fragments.add(resource_fragment);

        adapter = new OrderFragmentAdapter(getSupportFragmentManager(), fragments);
        vpFragmentContainer.setAdapter(adapter);
        //为TabLayout设置标题
        titleTab.setTabsFromPagerAdapter(adapter);

        if (isResOrder) {
            // With four pages, size() - 1 gives index 3, the ResourceFragment.
            vpFragmentContainer.setCurrentItem(fragments.size() - 1);
        }
        //关联ViewPager
        titleTab.setupWithViewPager(vpFragmentContainer);
    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
