/*
 * Exam screen that takes the "productIds" and "productDIds" intent extras and passes them to an
 * ExamController placed in the content container. initData starts the controller's load and
 * depends on initView having built the controller first.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.ExamController;

/**
 * 考试
 */
public class ExamActivity extends SelfBaseActivity {
    private ExamController mExamController;
    private String mProductIds;
    private String mProductDIds;

    @Override
    public void initView() {
        setTitleBarContent("考试");
        mProductIds = getIntent().getStringExtra("productIds");
        mProductDIds = getIntent().getStringExtra("productDIds");
        mExamController = new ExamController(this, mProductIds,mProductDIds);
        mContentContainer.addView(mExamController);
    }

    @Override
    public void initData() {
        mExamController.triggerLoadData();
    }
}
