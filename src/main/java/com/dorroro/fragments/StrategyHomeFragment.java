/*
 * Shows the project home page through a StrategyHomeController built once and used as the view;
 * initData triggers its load without calling the base initData, and onResume adds nothing beyond
 * the base class.
 */
package com.dorroro.fragments;

import android.view.View;

import com.dorroro.base.BaseFragment;
import com.dorroro.controller.StrategyHomeController;

/**
 * 项目首页fragment
 */
public class StrategyHomeFragment extends BaseFragment {
    private static final String TAG = "StrategyHomeFragment";
    private StrategyHomeController mStrategyHomeController;

    @Override
    public View initView() {
        if (mStrategyHomeController == null) {
            mStrategyHomeController = new StrategyHomeController(getContext());
        }
        return mStrategyHomeController;
    }

    @Override
    public void initData() {
        mStrategyHomeController.triggerLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
