/*
 * Super agent screen: hosts SuperAgentController and makes the title bar's extra text a "代理规则"
 * button that opens WebViewActivity on the agent rules page.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.SuperAgentController;

/**
 *
 * @ClassName: SuperAgentActivity
 * @Description:超级代理人界面
 */
public class SuperAgentActivity extends SelfBaseActivity{

	private SuperAgentController controller;
	
	@Override
	public void initView() {
		setShareTvEnable(true);
		setTitleBarContent("超级代理人");
		setShareTvContent("代理规则");
		if (controller == null) {
			controller = new SuperAgentController(this);
		}
		mContentContainer.addView(controller);
	}

	@Override
	public void initData() {
		controller.triggerLoadData();
	}
	
	@Override
	public void initEvent() {
		// The base events are wired first. Setting a listener on the extra text view afterwards
		// replaces any click listener the base put on that same view, so its taps open the rules
		// page.
		super.initEvent();
		TextView txtAgentRules = getmExtraTv();
		txtAgentRules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = "https://www.market.example/wap/viewAgentRules";
				// WebViewActivity receives the page title under "title" and the page address under
				// "path".
				Intent intent = new Intent(SuperAgentActivity.this,WebViewActivity.class);
				intent.putExtra("title", "代理规则");
				intent.putExtra("path", path);
				startActivity(intent);
			}
		});
	}
}
