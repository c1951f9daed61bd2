/*
 * Two-tab screen that pairs a MasterMakePriceFragment and a CourseFragment in a ViewPager under a
 * TabLayout. Both fragments receive the same Bundle, built from the "productIds" and "ids" extras
 * of the launching intent, with "ids" stored under the key "productDIds". initView must run before
 * initData, because initData fills the pager and tabs that initView looks up; the back text only
 * finishes the activity.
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
import com.dorroro.adapters.ProductDetailFragmentAdapter;
import com.dorroro.fragments.CourseFragment;
import com.dorroro.fragments.MasterMakePriceFragment;

import java.util.ArrayList;

/**
 * 主材拿货做价
 */
public class MasterMakePriceActivity extends BaseActivity {

    private TextView txtBack;
    private TabLayout topTab;
    private ViewPager vpContent;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_make_price);
        initView();
        initData();
        setListener();

    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterMakePriceActivity.this.finish();
            }
        });

    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.master_make_price_activity_back);
        topTab = (TabLayout) findViewById(R.id.master_make_price_activity_top_tab);
        vpContent = (ViewPager) findViewById(R.id.master_make_price_activity_vp);
        // Unselected tabs use white text and the selected tab uses yellow.
        topTab.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fdbe1a"));//字体变黄
        topTab.setSelectedTabIndicatorColor(Color.parseColor("#fabe1a"));//指示器变黄
    }

    private void initData() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        String productIds = getIntent().getStringExtra("productIds");
        String productDIds = getIntent().getStringExtra("ids");
        MasterMakePriceFragment priceFragment = new MasterMakePriceFragment();
        Bundle b = new Bundle();
        b.putString("productIds", productIds);
        b.putString("productDIds", productDIds);
        priceFragment.setArguments(b);
        fragments.add(priceFragment);

        CourseFragment courseFragment = new CourseFragment();
        // Both fragments are given the same Bundle object, so they read identical ids.
        courseFragment.setArguments(b);
        fragments.add(courseFragment);

        ProductDetailFragmentAdapter adapter = new ProductDetailFragmentAdapter(getSupportFragmentManager(), fragments);
        vpContent.setAdapter(adapter);
        // A limit of 2 is more than the page count minus one, so both pages stay alive and neither
        // fragment is rebuilt when the user switches tabs.
        vpContent.setOffscreenPageLimit(2);
        topTab.setTabsFromPagerAdapter(adapter);//给Tabs设置适配器
        // Links tabs and pager, so tapping a tab changes the page and swiping moves the tab
        // selection; tab titles come from the adapter.
        topTab.setupWithViewPager(vpContent);//将TabLayout和ViewPager关联起来。


    }
}
