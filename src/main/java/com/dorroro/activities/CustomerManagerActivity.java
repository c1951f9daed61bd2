/*
 * Shows the user's customers through a CustomerManagerController whose success view is shown at
 * once instead of loaded. Tapping the plus button opens a dialog with three choices: add a
 * customer in EditCustomerData, add a contact in AddContactActivity with type 2, or import from
 * the phonebook. The last two wait for a result, and RESULT_OK switches the controller's pager to
 * page 1.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorroro.R;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.CustomerManagerController;
import com.dorroro.views.AddConstumerDialog;

public class CustomerManagerActivity extends SelfBaseActivity {

    private CustomerManagerController mManagerController;
    /**
     * Used by the contact and phonebook launches; the add-customer launch uses plain startActivity
     * and so never reaches onActivityResult.
     */
    public static final int REQUEST_CODE_CUSTOMER = 0x04;

    @Override
    public void initView() {
        setShareTvEnable(true);
        getmExtraTv().setBackgroundResource(R.drawable.activity_customer_manager_add_selector);
        setTitleBarContent("我的客户");
        mManagerController = new CustomerManagerController(this);
        mContentContainer.addView(mManagerController);
    }

    @Override
    public void initData() {
        mManagerController.triggerSuccessView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A new dialog is built on every click, so each listener dismisses the instance it was
        // registered on.
        final AddConstumerDialog dialog = new AddConstumerDialog(this);
        dialog.setCustomerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerManagerActivity.this,EditCustomerData.class);
                intent.putExtra("type","add");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setContactListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerManagerActivity.this,AddContactActivity.class);
                intent.putExtra("type",2);
                startActivityForResult(intent,REQUEST_CODE_CUSTOMER);
                dialog.dismiss();
            }
        });
        dialog.setImportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerManagerActivity.this,PhonebookActivity.class);
                startActivityForResult(intent,REQUEST_CODE_CUSTOMER);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_CUSTOMER){
            if(resultCode == RESULT_OK){
                ViewPager viewPager = mManagerController.getViewPager();
                // Skipped when the controller has no pager; otherwise page 1, the second page, is
                // selected if not already showing.
                if(viewPager != null && viewPager.getCurrentItem() != 1){
                    viewPager.setCurrentItem(1);
                }
            }
        }
    }
}
