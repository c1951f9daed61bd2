/*
 * Hosts AddContactController's view in the SelfBaseActivity frame with the action bar hidden. The
 * controller is created lazily in initView and its load is triggered in initData.
 */
package com.dorroro.activities;

import android.view.View;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.AddContactController;

/**
 * 添加联系人的界面
 */
public class AddContactActivity extends SelfBaseActivity {

    private AddContactController contactController;
    private int startType;

    @Override
    public void initView() {

        setmActionBarVisible(View.GONE);
        // Defaults to 0 when the caller sends no "type" extra; getStartType exposes the value to
        // code holding this activity.
        startType = getIntent().getIntExtra("type", 0);

        if (contactController == null) {
            contactController = new AddContactController(this);
        }
        mContentContainer.addView(contactController);

    }

    @Override
    public void initData() {

        contactController.triggerLoadData();

    }

    public int getStartType() {
        return startType;
    }
}
