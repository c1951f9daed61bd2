/*
 * Sample management screen: initView creates a SampleProductController and adds it to the content
 * container, and initData starts its load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.SampleProductController;

/**
 * 
 * 
 *         功能描述：样品管理界面
 *
 */
public class SampleProductActivity extends SelfBaseActivity{

	private SampleProductController mController;
	
	@Override
	public void initView() {
		setTitleBarContent("样品管理");
		// A new controller is built on every initView call, with no null check.
		mController = new SampleProductController(this);
		mContentContainer.addView(mController);
	}

	@Override
	public void initData() {
		mController.triggerLoadData();
	}

}
