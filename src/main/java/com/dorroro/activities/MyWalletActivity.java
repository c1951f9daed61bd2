/*
 * Shows the wallet screen by adding a MyWalletController to the content container and asking it to
 * load in initData. onResume is also forwarded to the controller, each time the screen comes back
 * to the foreground.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.MyWalletController;

public class MyWalletActivity extends SelfBaseActivity {

    private MyWalletController controller;

    @Override
    public void initView() {
        setTitleBarContent("我的钱包");
        //隐藏分享按钮
        setShareTvEnable(false);
        controller = new MyWalletController(this);
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every return to this screen, including the first start, after the activity's
        // own onResume.
        controller.onResume();
    }
}
