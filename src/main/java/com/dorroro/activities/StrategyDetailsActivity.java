/*
 * Strategy detail screen: initView puts the current user's session key and the "extra_ids" extra
 * into a request map and gives it to StrategyDetailsController, and initData triggers the load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.controller.StrategyDetailsController;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: StrategyDetailsActivity
 * @Description:攻略详情
 */

public class StrategyDetailsActivity extends SelfBaseActivity{

	private static final String TAG = "StrategyDetailsActivity";
	
	private StrategyDetailsController mDetailsController;
	private String mIds;
	private String mSessionKey;
	private Map<String, String> mMap;
	
	@Override
	public void initView() {
		
		mIds = getIntent().getStringExtra("extra_ids");
		mSessionKey = UserBean.getInstance().getSessionKey();
		// Both values go in as read, even when null; HashMap accepts null values.
		mMap = new HashMap<>();
		mMap.put("sessionKey", mSessionKey);
		mMap.put("ids", mIds);
		
		setTitleBarContent("攻略详情");
		
		mDetailsController = new StrategyDetailsController(this,mMap);
		
		mContentContainer.addView(mDetailsController);
		
	}

	@Override
	public void initData() {
		mDetailsController.triggerLoadData();
	}

}
