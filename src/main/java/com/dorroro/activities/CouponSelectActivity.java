/*
 * Lets the user pick a coupon for an order: initView passes the "price" extra to a
 * CouponSelectController mounted in the content area, and initData starts its load.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.CouponSelectController;

public class CouponSelectActivity extends SelfBaseActivity {
    private CouponSelectController controller;
    @Override
    public void initView() {
        setShareTvEnable(false);
        setTitleBarContent("优惠券");
        // Null if the caller left out "price"; the value is handed to the controller unchanged.
        String orderPrice = getIntent().getStringExtra("price");
        if(controller == null){
            controller = new CouponSelectController(this,orderPrice);
        }
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }
}
