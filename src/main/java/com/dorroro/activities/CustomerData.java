/*
 * Shows one customer's profile: the "id" extra goes into a CustomerDataController in the content
 * area, and initData tells it to load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.CustomerDataController;

public class CustomerData extends SelfBaseActivity {
    private CustomerDataController controller;

    @Override
    public void initView() {
        setShareTvEnable(false);
        setTitleBarContent("客户资料");
        // getExtras() is null when the intent has no extras, so callers must supply "id".
        String id = getIntent().getExtras().getString("id");
        if(controller == null){
            controller = new CustomerDataController(this,id);
        }
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }
}
