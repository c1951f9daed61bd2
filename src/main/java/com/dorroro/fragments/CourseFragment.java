/*
 * Fragment whose view is a CourseController made once from the productIds and productDIds
 * arguments, passed in that order, which differs from GoodFragment's order. initData then triggers
 * the controller's load.
 */
package com.dorroro.fragments;

import android.os.Bundle;
import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.CourseController;

public class CourseFragment extends BaseFragment {
	private CourseController controller;
	
	

	@Override
	public View initView() {
		if (controller==null){
			Bundle bundle=getArguments();
			String productDIds = bundle.getString("productDIds");
			String productIds = bundle.getString("productIds");
			controller = new CourseController(getActivity(), productIds, productDIds);
		}
		return controller;
	}
	
	@Override
	public void initData() {
		super.initData();
		controller.triggerLoadData();
	}
}
