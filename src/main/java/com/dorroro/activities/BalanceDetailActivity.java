/*
 * Hosts a BalanceDetailController view in the base activity's content container with the action
 * bar hidden, and tells it to load its data once initData runs.
 */
package com.dorroro.activities;

import android.view.View;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.BalanceDetailController;

/**
 * 账户余额明细
 */
public class BalanceDetailActivity extends SelfBaseActivity {
    private BalanceDetailController controller;

    @Override
    public void initView() {
        setmActionBarVisible(View.GONE);
        if (controller == null)
            controller = new BalanceDetailController(this);

        mContentContainer.addView(controller);

    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }
}
