/*
 * Fragment whose view is a new CustomerListControler each time initView runs. initData triggers
 * its load, and onResume and onPause are passed on to it after the superclass calls.
 */
package com.dorroro.fragments;

import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.CustomerListControler;

public class CustomerManagerFragment extends BaseFragment{
	private static final String TAG = CustomerManagerFragment.class.getSimpleName();
	
	private CustomerListControler mControler;
	
	public static boolean flag = false;
	
	@Override
	public View initView() {
		mControler =  new CustomerListControler(getActivity());
		return mControler;
	}
	
	
	@Override
	public void initData() {
		mControler.triggerLoadData();
	}
	
	/**
	 * Only delegates, so visibility changes never reach the controller.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mControler.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mControler.onPause();
	}

}
