/*
 * Shows a download screen for the DataBean list passed in the "item" extra. initView hands that
 * list, which may be null, to a DownloadController. initData shows the success view when the list
 * has items and the empty view otherwise. onDestroy lets the controller clean up first.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.beans.DataBean;
import com.dorroro.controller.DownloadController;
import com.dorroro.utils.LogUtils;

import java.util.ArrayList;

public class DownLoadActivity extends SelfBaseActivity {
    private ArrayList<DataBean> mDownloadDatas;
    private DownloadController mDownloadController;

    @Override
    public void initView() {
        setTitleBarContent("下载");
        mDownloadDatas = getIntent().getParcelableArrayListExtra("item");
        LogUtils.d("@@@@@","mDownloadDatas size == " + (mDownloadDatas == null ? 0 : mDownloadDatas.size()));
        mDownloadController = new DownloadController(DownLoadActivity.this,mDownloadDatas);

        mContentContainer.addView(mDownloadController);
    }

    @Override
    public void initData() {
        if(mDownloadDatas != null && mDownloadDatas.size() != 0){
            mDownloadController.triggerSuccessView();
        }else {
            mDownloadController.triggerEmptyView();
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy(), so the controller tears down while the activity is
        // still alive.
        mDownloadController.onDestroy();
        super.onDestroy();
    }
}
