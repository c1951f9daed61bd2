/*
 * Strategy detail screen built from the "ids" and "sellerids" extras, with a "分享" action in the
 * title bar. Clicks reaching onClick go to the controller, not to the base handler.
 */
package com.dorroro.activities;

import android.view.View;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.SharedOpinionController;

/**
 * 
 * 
 *         功能描述：攻略分享意见界面
 *
 */
public class SharedOpinionActivity extends SelfBaseActivity{

	private SharedOpinionController mController;
	
	private String mIds,mSellerids;
	
	@Override
	public void initView() {
		mIds = getIntent().getStringExtra("ids");
		mSellerids = getIntent().getStringExtra("sellerids");
		setTitleBarContent("攻略详情");
		setShareTvEnable(true);
		setShareTvContent("分享");
	    mController = new SharedOpinionController(this,mIds,mSellerids);
		mContentContainer.addView(mController);
	}

	@Override
	public void initData() {
		mController.triggerLoadData();
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick is not called, so the controller alone decides what each click does,
		// including the share action.
		mController.onClick(v);
	}
	
}
