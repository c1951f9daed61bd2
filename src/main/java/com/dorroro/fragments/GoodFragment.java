/*
 * Fragment showing a GoodFragmentController created once from the productDIds and productIds
 * arguments plus this fragment. initView returns the same controller on later calls, and initData
 * triggers its load.
 */
package com.dorroro.fragments;

import android.os.Bundle;
import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.GoodFragmentController;

public class GoodFragment extends BaseFragment {
	private GoodFragmentController controller;

	@Override
	public View initView() {
		if (controller==null){
			Bundle bundle = getArguments();
			String productDIds ;
			String productIds ;
			 productDIds = bundle.getString("productDIds");
			 productIds = bundle.getString("productIds");
			controller =new GoodFragmentController(getActivity(), productDIds, productIds, this);
		}
		return controller;
	}
	
	@Override
	public void initData() {
		super.initData();
		controller.triggerLoadData();
	}
}
