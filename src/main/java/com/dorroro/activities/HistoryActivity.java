/*
 * Screen titled 历史计划 whose whole content is a HistoryController view. initView creates it and adds
 * it to the container, and initData then asks it to load its data.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.HistoryController;

public class HistoryActivity extends SelfBaseActivity {

    private HistoryController mController;

    @Override
    public void initView() {
        setTitleBarContent("历史计划");
        mController = new HistoryController(this);
        mContentContainer.addView(mController);
    }

    @Override
    public void initData() {
        mController.triggerLoadData();
    }
}
