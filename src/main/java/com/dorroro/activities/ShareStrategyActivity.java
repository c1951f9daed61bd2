/*
 * Strategy sharing screen: initView creates a ShareStrategyController and adds it to the content
 * container, and initData starts its load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.ShareStrategyController;

/**
 * 
 * 
 *         功能描述：攻略分享界面
 *
 */
public class ShareStrategyActivity extends SelfBaseActivity{
	
	private ShareStrategyController mController;

	@Override
	public void initView() {
		setTitleBarContent("分享攻略");
		mController = new ShareStrategyController(this);
		mContentContainer.addView(mController);
	}

	@Override
	public void initData() {
		mController.triggerLoadData();
	}

}
