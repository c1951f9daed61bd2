/*
 * Shows sales records by adding one SalesRecordController to the content container in initView and
 * starting its data load in initData.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.SalesRecordController;

/**
 * 
 * 
 *         功能描述：销售记录界面
 *
 */
public class SalesRecordsActivity extends SelfBaseActivity{

	private SalesRecordController controller;

	@Override
	public void initView() {
		setShareTvEnable(false);
		setTitleBarContent("销售记录");
		// The null check reuses an existing controller if initView runs again.
		if(controller == null){
			controller = new SalesRecordController(this);
		}
		mContentContainer.addView(controller);
	}

	@Override
	public void initData() {
		controller.triggerLoadData();
	}
	
}
