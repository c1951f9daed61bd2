/*
 * Shows a product's experience page from values passed in a Bundle, with no network load. The
 * constructor copies four strings out of the bundle, initSuccessView inflates the layout,
 * bindDataToSuccessView fills the deposit text, and initEvent wires the apply button, which only
 * shows a toast.
 */
package com.dorroro.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.utils.ToastUtils;

/**
 * Class explain: 产品页面体验Controller类
 */
public class ProductExpController extends BaseController {

    private TextView mProductDate;
    private TextView mProductDeposit;

    private TextView mProductExplan;
    private Button   mProductProxy;

    private String isTest;
    private String needInstall;
    private String needMoney;
    private String pType;

    /**
     * Each missing key falls back to the same default text, so these fields hold a string even
     * when the bundle lacks a key.
     */
    public ProductExpController(Context context, Bundle bundle){
        super(context);
        //获取产品体验的详细数据
        isTest = bundle.getString("isTest", "不详");
        needInstall = bundle.getString("needInstall", "不详");
        needMoney = bundle.getString("needMoney", "不详");
        pType = bundle.getString("pType", "不详");
    }

    @Override
    public View initSuccessView() {
        View view = mLayoutInflater.inflate(R.layout.controller_product_exp_view, null);
        mProductDate = (TextView) view.findViewById(R.id.controller_product_exp_date);
        mProductDeposit = (TextView) view.findViewById(R.id.controller_product_exp_deposit);
        mProductExplan = (TextView) view.findViewById(R.id.controller_product_exp_explan);
        mProductProxy = (Button) view.findViewById(R.id.controller_apply_proxy_btn);
        return view;
    }

    @Override
    public int loadPagerData() {
        // Returns the fixed value -1 without making any request; every value shown comes from the
        // bundle.
        return -1;
    }

    /**
     * Of the four bundle values, only needMoney is displayed.
     */
    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        //体验押金
        mProductDeposit.setText(needMoney);
    }

    @Override
    public void initEvent() {
        mProductProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请体验
                ToastUtils.showToast("申请体验", mContext);
            }
        });
    }
}
