/*
 * Invite-friends screen that hosts an InviteFriendsController view. ShareSDK is initialized in
 * initView before the controller is built and stopped in onDestroy, so it spans the screen's life.
 * initData uses the controller, so it must run after initView.
 */
package com.dorroro.activities;

import cn.sharesdk.framework.ShareSDK;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.InviteFriendsController;

/**
 * 邀请赢礼包
 */
public class InviteFriendsActivity extends SelfBaseActivity{

    private InviteFriendsController mInviteFriendsController;

    @Override
    public void initView() {
        ShareSDK.initSDK(this);
        setTitleBarContent("邀请赢礼包");

        mInviteFriendsController = new InviteFriendsController(this);
        mContentContainer.addView(mInviteFriendsController);
    }

    @Override
    public void initData() {
        mInviteFriendsController.triggerLoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }
}
