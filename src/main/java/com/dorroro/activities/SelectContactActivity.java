/*
 * Contact picker screen hosting a SelectContactController. The title bar's extra button, given an
 * add icon, opens AddContactActivity with type 1 for a result. When that returns RESULT_OK, a list
 * that already loaded is refreshed through the controller's onResume, and in any other state the
 * full load is triggered again.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.view.View;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.SelectContactController;

/**
 * 
 * 
 *         功能描述：选择收件人界面
 *
 */
public class SelectContactActivity extends SelfBaseActivity{

	private SelectContactController controller;
	private static final int REQUEST_CODE_ORDER = 0x112;

	@Override
	public void initView() {
		setTitleBarContent("选择联系人");
		setShareTvEnable(true);
		if(controller == null){
			controller = new SelectContactController(this);
		}
		mContentContainer.addView(controller);
		getmExtraTv().setBackgroundResource(R.mipmap.add);
	}

	@Override
	public void initData() {
		controller.triggerLoadData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks are ignored while the controller is still loading. Otherwise any click routed
		// here, after the base handling, opens the add-contact screen.
		if(controller!= null &&
				controller.getCurrentState() != BaseController.STATE_PAGER_LOAD){
			Intent intent = new Intent(this,AddContactActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_CODE_ORDER);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (controller != null) {
			// Only results for this request code and RESULT_OK cause a reload; a cancelled add
			// leaves the list as it was.
			if(requestCode == REQUEST_CODE_ORDER){
				if(resultCode ==RESULT_OK){
					switch (controller.getCurrentState()) {
					case BaseController.STATE_PAGER_LOAD_SUCCESS:
						controller.onResume();
						break;

					default:
						controller.triggerLoadData();
						break;
					}
				}
			}
		}
	}
	
}
