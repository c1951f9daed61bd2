/*
 * Product management screen that hosts a ManageMyProductController and offers a share button in
 * the title bar. ShareSDK is started in initView and stopped in onDestroy. Sharing runs only once
 * the controller reports a successful load, and onResume asks the controller to refresh, so the
 * list is reloaded when the user comes back from another screen.
 */
package com.dorroro.activities;

import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.ManageMyProductController;

public class ManageMyProductActivity extends SelfBaseActivity {


    private TextView txtShare;
    private ManageMyProductController controller;

    @Override
    public void initView() {
        ShareSDK.initSDK(this);
        setTitleBarContent("商品管理");
        setShareTvEnable(true);
        // The share view comes from the base title bar and is fetched after setShareTvEnable(true)
        // has switched it on.
        txtShare = getmExtraTv();
        txtShare.setBackgroundResource(R.drawable.txt_share_bg_selector);

        if (controller == null) {
            controller = new ManageMyProductController(this);
        }
        mContentContainer.addView(controller);

    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }


    @Override
    public void initEvent() {
        super.initEvent();
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有数据加载成功后才能分享
                if(controller.getCurrentState() == BaseController.STATE_PAGER_LOAD_SUCCESS) {
                    controller.share();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }
}
