/*
 * Shows the team screen: initView hides the title-bar action and adds a TeammateController to the
 * content container, and initData hides the action bar and asks the controller to load.
 */
package com.dorroro.activities;

import android.view.View;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.TeammateController;

public class MyTeamActivity extends SelfBaseActivity {

    private TeammateController controller;

    @Override
    public void initView() {
        setTitleBarContent("我的团队");
        setShareTvEnable(false);
        controller = new TeammateController(this);
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        // Hidden in initData rather than initView, after the controller has been added.
        setmActionBarVisible(View.GONE);
        controller.triggerLoadData();
    }
}
