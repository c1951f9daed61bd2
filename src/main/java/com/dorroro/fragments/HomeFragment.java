/*
 * Home page fragment: each initView creates a new FragmentHomeController as the view, and initData
 * starts its data load after the superclass's initData.
 */
package com.dorroro.fragments;

import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.FragmentHomeController;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

	private static final String TAG = HomeFragment.class.getSimpleName();

	private FragmentHomeController controller;

	@Override
	public View initView() {
		controller = new FragmentHomeController(getActivity());
		return controller;
	}

	@Override
	public void initData() {
		super.initData();
		controller.triggerLoadData();
	}
}
