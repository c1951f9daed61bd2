/*
 * Shows the resource page through a controller built once and returned as the view; initData
 * triggers its first load and onResume forwards to the controller's own onResume.
 */
package com.dorroro.fragments;

import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.ResourceFragmentController;

/**
 * 资源页面
 *
 */
public class ResourceFragment extends BaseFragment {
    private ResourceFragmentController controller;
    @Override
    public View initView() {
        if (controller == null) {
            controller = new ResourceFragmentController(getActivity());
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
        controller.onResume();
    }
}
