/*
 * Shows the downloads screen: initView places a MyFolderController in the content container, and
 * initData, which relies on that, asks it to load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.MyFolderController;

public class MyFolderActivity extends SelfBaseActivity {
    private MyFolderController mFolderController;

    @Override
    public void initView() {
        setTitleBarContent("我的下载");
        mFolderController = new MyFolderController(this);
        mContentContainer.addView(mFolderController);
    }

    @Override
    public void initData() {

        mFolderController.triggerLoadData();
   }

}
