/*
 * Product management screen that puts an EditMyProductController into the content container.
 * initView creates the controller only once, and initData then starts its load, so initData relies
 * on initView having run first.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.EditMyProductController;

/**
 * 商品管理
 */
public class EditMyProductActivity extends SelfBaseActivity {

    private EditMyProductController controller;

    @Override
    public void initView() {
        setShareTvEnable(false);
        setTitleBarContent("商品管理");
        if (controller == null)
            controller = new EditMyProductController(this);
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }
}
