/*
 * Shows the product experience screen by passing all intent extras to a ProductExpController in
 * the content container. initData shows the controller's success view directly instead of starting
 * a load.
 */
package com.dorroro.activities;

import android.os.Bundle;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.ProductExpController;

/**
 *
 * 产品体验界面
 */
public class ProductExpActivity extends SelfBaseActivity {

    private ProductExpController mController;

    @Override
    public void initView() {
        setTitleBarContent("产品体验");

        Bundle extras = getIntent().getExtras();
        mController = new ProductExpController(this, extras);
        mContentContainer.addView(mController);
    }

    @Override
    public void initData() {
        mController.triggerSuccessView();

    }
}
