/*
 * Shows an order list for the "orderType" argument; the controller is built once, used as the
 * view, and loads data on init and again on every resume.
 */
package com.dorroro.fragments;

import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.OrderFragmentController;

/**
 * 我的订单模块
 * 拿到传过来的订单类型然后交给控制器加载数据
 */
public class OrdersFragment extends BaseFragment {
    private OrderFragmentController controller;
    @Override
    public View initView() {
        if (controller == null) {
            // Arguments carrying "orderType" must be set before the view is created; without them
            // this throws.
            String orderType = getArguments().getString("orderType");
            controller = new OrderFragmentController(getActivity(), orderType);
        }
        return controller;
    }

    @Override
    public void initData() {
        super.initData();
        //获取数据
        controller.triggerLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.triggerLoadData();
    }
}
