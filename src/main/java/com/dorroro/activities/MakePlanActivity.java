/*
 * Shows a titled screen whose content is a MakePlanController added in initView; initData then
 * tells that controller to load its data.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.MakePlanController;

/**
 * 做计划书
 */
public class MakePlanActivity extends SelfBaseActivity {

    private MakePlanController mController;

    @Override
    public void initView() {
        setTitleBarContent("做计划书");
        mController = new MakePlanController(this);
        mContentContainer.addView(mController);

    }

    @Override
    public void initData() {
        mController.triggerLoadData();
    }

}
