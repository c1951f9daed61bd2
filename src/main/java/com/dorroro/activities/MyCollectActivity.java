/*
 * Hosts the favourites list by placing a MyCollectController in the base activity's content
 * container. The controller owns loading and deletion, while this activity only sets up the title
 * bar and forwards clicks and activity results to it. The delete action starts disabled.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.view.View;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.MyCollectController;

//我的收藏
public class MyCollectActivity extends SelfBaseActivity {
    private MyCollectController mController;

    @Override
    public void initView() {
        setTitleBarContent("我的收藏");
        setShareTvContent("删除");
        setShareTvEnable(false);
        mController = new MyCollectController(this);
        mContentContainer.addView(mController);
    }

    @Override
    public void initData() {
        mController.triggerLoadData();
    }

    //点击删除选定收藏信息
    @Override
    public void onClick(View v) {
        // Any click routed to this override is handled as a delete request; the controller decides
        // what is deleted.
        mController.onDeleteCollect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the controller unchanged, whatever the request code.
        mController.onActivityResult(requestCode, resultCode, data);
    }
}
