/*
 * Edits invoice details through a BillController view that is built from the billType and billInfo
 * extras of the launching intent. The title-bar 完成 text calls the controller's complete. A result
 * from an activity started elsewhere carries a customer name and id. These go into static fields
 * of ConfirmOrderActivity and UserBean and into the controller's invoice title and head views.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.controller.BillController;

/**
 * 发票Activity
 */
public class BillActivity extends SelfBaseActivity  {


    private String billType = "";
    private String billInfo = "";
    private BillController controller;

    @Override
    public void initView() {
        setTitleBarContent("发票信息");
        getmExtraTv().setText("完成");
        setShareTvEnable(true);
        // getExtras must be non-null, so the caller has to pass extras; a missing key becomes ""
        // before it reaches the controller.
        billType = getIntent().getExtras().getString("billType");
        billInfo = getIntent().getExtras().getString("billInfo");
        controller = new BillController(this, billType == null ? "" : billType, billInfo == null ? "" : billInfo);
        mContentContainer.addView(controller);

    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        TextView txtComplete = getmExtraTv();
        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.complete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data is handled, whatever its request code.
        if (data != null && resultCode == RESULT_OK) {
            String cName= data.getExtras().getString("cName");
            ConfirmOrderActivity.customer_name=cName;
            data.getExtras().getString("cPhone");
            String cid=data.getExtras().getString("cid");
            UserBean.cid = cid;
            EditText invoiceTitle = controller.getInvoiceTitle();
            TextView invoiceHead = controller.getInvoiceHead();
            // Both views must exist before the name is written into them.
            if(invoiceTitle != null && invoiceHead != null) {
                invoiceTitle.setText(cName);
                invoiceHead.setText(cName);
            }
        }
    }

}
