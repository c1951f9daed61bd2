/*
 * Shows a two-page tabbed screen on the product detail layout: an AskForAgentFragment built around
 * an AskForAgentController, and a CourseFragment. Both receive the "productIds" and "ids" intent
 * extras. The controller takes them as constructor arguments, and the course fragment gets them in
 * a Bundle under "productIds" and "productDIds". The TabLayout takes its tabs from the pager
 * adapter, and the back label finishes the activity.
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
import com.dorroro.controller.AskForAgentController;
import com.dorroro.fragments.AskForAgentFragment;
import com.dorroro.fragments.CourseFragment;
import com.dorroro.utils.LogUtils;

import java.util.ArrayList;

public class AskForAgentActivity extends BaseActivity {

	private TabLayout topTab;
	private ViewPager viewPager;
	private TextView tvBack; // 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		initView();
		initData();
		setListener();
	}

	private void initView() {

		tvBack = (TextView) findViewById(R.id.product_detail_activity_back);

		topTab = (TabLayout) findViewById(R.id.product_detail_activity_top_tab);
		viewPager = (ViewPager) findViewById(R.id.product_detail_activity_vp);
		// White text marks unselected tabs; the selected tab's text and the indicator use a yellow
		// shade.
		topTab.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fdbe1a"));
		topTab.setSelectedTabIndicatorColor(Color.parseColor("#fabe1a"));
	}

	private void initData() {

		ArrayList<Fragment> fragments = new ArrayList<>();
		String productIds = getIntent().getStringExtra("productIds");
		String productDIds = getIntent().getStringExtra("ids");
		LogUtils.d("productIds == " + productIds);
		LogUtils.d("productDIds == " + productDIds);

		AskForAgentFragment askForAgentFragment = new AskForAgentFragment(
				new AskForAgentController(this, productIds, productDIds));
		// The bundle is attached only to the course fragment; the agent fragment gets the same ids
		// through its controller.
		Bundle bundle = new Bundle();
		bundle.putString("productIds", productIds);
		bundle.putString("productDIds", productDIds);
		fragments.add(askForAgentFragment);

		CourseFragment courseFragment = new CourseFragment();
		courseFragment.setArguments(bundle);
		fragments.add(courseFragment);
		ProductDetailFragmentAdapter adapter = new ProductDetailFragmentAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(adapter);
		// With two pages, a limit of 2 keeps both fragments loaded.
		viewPager.setOffscreenPageLimit(2);
		topTab.setTabsFromPagerAdapter(adapter);
		// Runs after the adapter is set, so the tabs are built from it and tab and page selection
		// follow each other both ways.
		topTab.setupWithViewPager(viewPager);

	}

	private void setListener() {

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
