/*
 * Shows a customer list to choose from, with a plus button in the title bar that opens
 * EditCustomerData in "add" mode for a result. When that screen returns RESULT_OK, the list either
 * loads from scratch, if it was in the empty state, or asks the controller to update the data it
 * already has.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.view.View;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.CustomerChoiceController;
import com.dorroro.utils.LogUtils;

public class CustomerChoiceList extends SelfBaseActivity {

    private CustomerChoiceController controller;

    /**
     * Request code passed with the add-customer launch below.
     */
    private final int requestCode = 0x112;

    @Override
    public void initView() {
        setTitleBarContent("选择客户");
        setShareTvEnable(true);
        getmExtraTv().setBackgroundResource(R.drawable.activity_customer_manager_add_selector);
        controller = new CustomerChoiceController(this);
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {
        controller.triggerLoadData();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        getmExtraTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerChoiceList.this,EditCustomerData.class);
                intent.putExtra("type","add");
                startActivityForResult(intent,requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == requestCode) {
            if (resultCode == RESULT_OK) {
                LogUtils.d("CustomerChoice","onActivityResult....");
                // A controller still in the empty state gets a full load instead of update.
                if(controller.getCurrentState() == BaseController.STATE_PAGER_LOAD_EMPTY){
                    controller.triggerLoadData();
                }else{
                    controller.update();
                }
            }
        }
    }
}
