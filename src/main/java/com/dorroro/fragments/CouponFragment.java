/*
 * Fragment showing a CouponController built once from the "status" argument. Later initView calls
 * reuse it, and initData triggers its load.
 */
package com.dorroro.fragments;

import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.CouponController;

public class CouponFragment extends BaseFragment {
	
	private CouponController controller;
	
	@Override
	public View initView() {
		if (controller==null){
			String status=getArguments().getString("status");
			controller=new CouponController(mContext, status);
		}
		return controller;
	}
	
	@Override
	public void initData() {
		super.initData();
		controller.triggerLoadData();
	}

}
