/*
 * Shows a product in two tabbed pages, a goods page and a course list, both built from the
 * productIds and ids intent extras. initData creates both fragments with one shared argument
 * bundle, gives them to an adapter on the ViewPager, and links the TabLayout to that pager.
 * setListener wires the back text and a tap on the main layout that hides the soft keyboard.
 */
package com.dorroro.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.adapters.ProductDetailFragmentAdapter;
import com.dorroro.fragments.CourseFragment;
import com.dorroro.fragments.GoodFragment;

import java.util.ArrayList;

/**
 * 产品详情界面
 */
public class ProductDetailActivity extends BaseActivity {
    private TextView tvBack;
    private TabLayout topTab;
    private ViewPager viewPager;
    private LinearLayout mainLayout;        //主布局


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initView();
        initData();
        setListener();
    }

    /**
     * view初始化
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.product_detail_activity_back);
        topTab = (TabLayout) findViewById(R.id.product_detail_activity_top_tab);
        viewPager = (ViewPager) findViewById(R.id.product_detail_activity_vp);
        mainLayout = (LinearLayout) findViewById(R.id.product_detail_main_layout);

        // The first color is used for unselected tab text and the second for the selected tab.
        topTab.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fdbe1a"));
        topTab.setSelectedTabIndicatorColor(Color.parseColor("#fabe1a"));
    }

    /**
     * 数据加载
     */
    private void initData() {
        //添加页面数据
        ArrayList<Fragment> fragments = new ArrayList<>();
        //商品 id
        String productIds = getIntent().getStringExtra("productIds");
        //课程 id
        String productDIds = getIntent().getStringExtra("ids");
        //商品页
        GoodFragment goodFragment = new GoodFragment();
        // Both fragments receive this same Bundle, so GoodFragment and CourseFragment get
        // identical values. The ids extra is stored under the key productDIds.
        Bundle bundle = new Bundle();
        bundle.putString("productIds", productIds);
        bundle.putString("productDIds", productDIds);
        goodFragment.setArguments(bundle);
        fragments.add(goodFragment);

        //课程列表页
        CourseFragment courseFragment = new CourseFragment();
        //商品id和课程id 传给fragment
        courseFragment.setArguments(bundle);
        fragments.add(courseFragment);

        ProductDetailFragmentAdapter adapter = new ProductDetailFragmentAdapter(getSupportFragmentManager(), fragments);
        // Fragment order fixes the tab order: the goods page is first and the course list is
        // second.
        viewPager.setAdapter(adapter);
        //设置viewpage缓存的页面数量
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager rebuilds the tabs from the pager's adapter and keeps tab selection
        // and page swipes in step with each other.
        topTab.setTabsFromPagerAdapter(adapter);
        topTab.setupWithViewPager(viewPager);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        //返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击后隐藏软键盘
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把软键盘关闭掉
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The window token comes from the main layout, so the keyboard closes whichever
                // child holds focus. A tap on a child that consumes clicks never reaches this
                // listener.
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            }
        });
    }
}
