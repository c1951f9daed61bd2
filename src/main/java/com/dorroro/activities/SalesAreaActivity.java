/*
 * Hosts a city picker: initView turns sharing off, titles the screen and adds a LocationController
 * to the content container, and initData starts the controller's load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.LocationController;

public class SalesAreaActivity extends SelfBaseActivity
{


	private LocationController controller;

	@Override
	public void initData()
	{
		controller.triggerLoadData();
	}

	@Override
	public void initView()
	{
		setShareTvEnable(false);
		setTitleBarContent("城市选择");

		controller=new LocationController(this);
		mContentContainer.addView(controller);
	}

	
}
