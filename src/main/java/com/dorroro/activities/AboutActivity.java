/*
 * Shows the about-us screen inside the SelfBaseActivity frame with sharing off. initView lazily
 * creates the controller and adds it to the content container, so it must run before initData
 * triggers the load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.AboutUsController;

/**
 * 关于我们界面
 */
public class AboutActivity extends SelfBaseActivity {

    private AboutUsController controller;

    @Override
    public void initView() {
        setShareTvEnable(false);
        setTitleBarContent("关于我们");

        if (controller == null) {
            controller = new AboutUsController(this);
        }
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }

}
