/*
 * Fragment whose whole view is the AskForAgentController passed in, which is handed this fragment
 * at construction. initData starts the controller's load, and a result for ASK_REQUEST_CODE with
 * RESULT_OK triggers a reload.
 */
package com.dorroro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.AskForAgentController;
import com.dorroro.utils.LogUtils;

@SuppressLint("ValidFragment")
public class AskForAgentFragment extends BaseFragment {
	private AskForAgentController controller;
	public static final int ASK_REQUEST_CODE=12131;
	
	public AskForAgentFragment(AskForAgentController controller){
		this.controller=controller;
		controller.setFragment(this);
	}
	
	@Override
	public View initView() {
		return controller;
	}
	
	@Override
	public void initData() {
		super.initData();
		controller.triggerLoadData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes or cancelled results skip the reload but still reach the superclass.
		if (requestCode==ASK_REQUEST_CODE && resultCode==Activity.RESULT_OK){
			LogUtils.d("AskForAgentFragment --- onActivityResult -- refresh ...");
			controller.triggerLoadData();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
