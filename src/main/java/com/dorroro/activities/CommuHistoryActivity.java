/*
 * Shows the communication history for one record: initView reads the "id" extra into a
 * CommuHistoryController mounted in the content area, and initData asks it to load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.CommuHistoryController;

public class CommuHistoryActivity extends SelfBaseActivity {
    private CommuHistoryController controller;

    @Override
    public void initView() {
        // getExtras() is null when the intent carries no extras, so callers must supply "id".
        String id = getIntent().getExtras().getString("id");
        setShareTvEnable(false);
        setTitleBarContent("沟通记录");
        if(controller == null){
            controller = new CommuHistoryController(this,id);
        }
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }
}
