/*
 * Fragment that builds a ContactController as its view, loads its data in initData and passes
 * onResume and onPause on to it. initView must run before the other calls, since they all use the
 * controller it creates.
 */
package com.dorroro.fragments;

import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.ContactController;

public class ContactManagerFragment extends BaseFragment {
	private ContactController mContactController ;
	@Override
	public View initView() {
		mContactController = new ContactController(getActivity());
		return mContactController;
	}
	
	@Override
	public void initData() {
		mContactController.triggerLoadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mContactController.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mContactController.onPause();
	}
	

}
