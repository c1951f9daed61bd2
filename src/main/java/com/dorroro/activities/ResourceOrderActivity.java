/*
 * Hosts the pickup order screen: initView builds a ResourceOrderController from the "orderIds" and
 * "status" extras, initData starts its load, each resume asks it to update its state, and destroy
 * unregisters it. A static reference to the last created instance and a static flag are exposed to
 * other code, and the flag is reset to false on destroy.
 */
package com.dorroro.activities;

import android.content.Intent;

import com.dorroro.R;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.ResourceOrderController;

/**
 * 
 * 
 *         功能描述： 拿货单
 *
 */
public class ResourceOrderActivity extends SelfBaseActivity{

	private ResourceOrderController controller;
	
	public static ResourceOrderActivity activity;
	public static boolean flag = false;
	@Override
	public void initView() {
		setShareTvEnable(false);
		setTitleBarContent(getResources().getString(R.string.title_resource_confirm));
		// The static field keeps pointing at this instance until another instance runs initView.
		activity = this;
		
		// The launching intent must carry an extras bundle, because getExtras() is dereferenced
		// directly.
		String orderIds = getIntent().getExtras().getString("orderIds");
		String status = getIntent().getExtras().getString("status");
		
		if (controller == null) {
			controller = new ResourceOrderController(this,orderIds,status);
		}
		
		mContentContainer.addView(controller);
	}

	@Override
	public void initData() {
		controller.triggerLoadData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not just the first show, so the controller refreshes
		// its state after other screens close.
		controller.updateState();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		// Releases the controller's receiver and EventBus registration when the screen is destroyed.
		controller.unregisterReceiver();
	}
}
