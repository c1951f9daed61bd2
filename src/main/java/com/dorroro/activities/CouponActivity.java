/*
 * Shows the user's coupons in three tabs, each backed by a CouponFragment whose "status" argument
 * is "1", "2" or "3". Tab titles start with a count of 0 and are rewritten when a CouponAmountBean
 * arrives over EventBus. The activity stays subscribed to EventBus from onCreate until onDestroy.
 */
package com.dorroro.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.adapters.CouponFragmentAdapter;
import com.dorroro.beans.CouponAmountBean;
import com.dorroro.fragments.CouponFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CouponActivity extends AppCompatActivity {

    private TabLayout tabCouponFragment;
    private ViewPager vpCouponFragment;
    private CouponFragmentAdapter adapter;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titleList;
    private TextView txtBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Paired with the unregister in onDestroy so the bus drops its reference to this activity.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCouponAmountBean(CouponAmountBean couponAmountBean) {
        tabCouponFragment.getTabAt(couponAmountBean.getIndex()).setText(couponAmountBean.getAmount());
    }

    private void initView() {
        vpCouponFragment = (ViewPager) findViewById(R.id.activity_coupon_vp_coupon_fragment);
        tabCouponFragment = (TabLayout) findViewById(R.id.activity_coupon_tab_layout);
        txtBack = (TextView) findViewById(R.id.coupon_activity_txt_back);
    }

    private void initData() {
        titleList = new ArrayList<>();
        // Initial titles are matched by position with the fragments below, and both lists go to
        // the adapter, so index i of each describes the same page.
        titleList.add("未使用(0)");
        titleList.add("已使用(0)");
        titleList.add("已过期(0)");

        fragments = new ArrayList<>();

        Bundle bundle1 = new Bundle();
        CouponFragment fragment1 = new CouponFragment();
        bundle1.putString("status", "1");
        fragment1.setArguments(bundle1);
        fragments.add(fragment1);

        Bundle bundle2 = new Bundle();
        CouponFragment fragment2 = new CouponFragment();
        bundle2.putString("status", "2");
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);

        Bundle bundle3 = new Bundle();
        CouponFragment fragment3 = new CouponFragment();
        bundle3.putString("status", "3");
        fragment3.setArguments(bundle3);
        fragments.add(fragment3);

        // Unselected tabs use the first color; the selected tab and its indicator use the second.
        tabCouponFragment.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#fabe1a"));
        tabCouponFragment.setSelectedTabIndicatorColor(Color.parseColor("#fabe1a"));
        adapter = new CouponFragmentAdapter(getSupportFragmentManager(), fragments, titleList);
        vpCouponFragment.setAdapter(adapter);
        tabCouponFragment.setTabsFromPagerAdapter(adapter);
        // Links tab taps and page swipes both ways; TabLayout rebuilds its tabs from the adapter's
        // page titles here.
        tabCouponFragment.setupWithViewPager(vpCouponFragment);
    }

    private void initEvent() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
