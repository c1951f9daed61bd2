package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.PlanDetailsController;

/**
 * 计划书详情界面
 */
public class PlanDetailsActivity extends SelfBaseActivity {


    private PlanDetailsController mController;
    private String EXTRA_VALUE;

    @Override
    public void initView() {
        setTitleBarContent("计划书");
        String ids = getIntent().getStringExtra("ids"); //计划书 id
        EXTRA_VALUE = getIntent().getStringExtra("my_collect");
        String sessionfKey = getIntent().getStringExtra("sessionKey");

        mController = new PlanDetailsController(this);
        mController.setExtraData(ids,sessionfKey);
        mContentContainer.addView(mController);
    }

    public String getEXTRA_VALUE() {
        return EXTRA_VALUE;
    }

    @Override
    public void initData() {
        mController.triggerLoadData();
    }
}
