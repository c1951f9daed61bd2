/*
 * Hosts an EditContactController for the contact given by the "ids" extra, with the title bar
 * hidden and no extra button.
 */
package com.dorroro.activities;

import android.view.View;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.EditContactController;

public class EditContactActivity extends SelfBaseActivity {
    private EditContactController controller;

    @Override
    public void initView() {
        //右标不可用，隐藏标题栏
        setShareTvEnable(false);
        setmActionBarVisible(View.GONE);
        if(controller == null){
            String ids = getIntent().getStringExtra("ids");
            controller = new EditContactController(this,ids);
        }
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads again every time the screen returns to the foreground, in addition to the load in
        // initData.
        controller.triggerLoadData();
    }
}
