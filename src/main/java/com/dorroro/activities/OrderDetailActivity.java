/*
 * Shows an order's details by reading the orderId extra from the launching intent, placing an
 * OrderDetailController built with that id in the content container, and starting its data load
 * once initData runs.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.OrderDetailController;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends SelfBaseActivity {

    private OrderDetailController controller;
    private String orderId;

    @Override
    public void initView() {
        setTitleBarContent("订单详情");
        setShareTvEnable(false);
        orderId = getIntent().getStringExtra("orderId");
        controller = new OrderDetailController(this, orderId);
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }
}
