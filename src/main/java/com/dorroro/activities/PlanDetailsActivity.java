/*
 * Shows a plan's details. initView reads the plan id, the my_collect extra and a session key from
 * the intent, and passes the id and key to a PlanDetailsController placed in the content
 * container. initData then starts the controller's load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.PlanDetailsController;

/**
 * 计划书详情界面
 */
public class PlanDetailsActivity extends SelfBaseActivity {


    private PlanDetailsController mController;
    private String mMyCollectExtra;

    @Override
    public void initView() {
        setTitleBarContent("计划书");
        String ids = getIntent().getStringExtra("ids"); //计划书 id
        mMyCollectExtra = getIntent().getStringExtra("my_collect");
        String sessionKey = getIntent().getStringExtra("sessionKey");

        mController = new PlanDetailsController(this);
        mController.setExtraData(ids,sessionKey);
        mContentContainer.addView(mController);
    }

    /**
     * Returns the my_collect extra exactly as received, which is null when the caller did not set
     * it.
     */
    public String getMyCollectExtra() {
        return mMyCollectExtra;
    }

    @Override
    public void initData() {
        mController.triggerLoadData();
    }
}
