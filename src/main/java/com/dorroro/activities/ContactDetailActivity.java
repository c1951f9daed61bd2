/*
 * Shows one contact's details and lets the user edit them. The "ids" extra is read when the
 * controller is first built and kept in a field, then passed to EditContactActivity when the edit
 * icon in the title bar is tapped. Details load in initData and again on every onResume.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.beans.ContactDetailController;

public class ContactDetailActivity extends SelfBaseActivity {

    private ContactDetailController detailController;
    private TextView textView;
    private String ids;

    @Override
    public void initView() {
        //右标可用
        setShareTvEnable(true);
        setTitleBarContent("联系人详情");
        if (detailController == null) {
            ids = getIntent().getStringExtra("ids");
            detailController = new ContactDetailController(this,ids);
        }
        mContentContainer.addView(detailController);
        textView = getmExtraTv();
        textView.setBackgroundResource(R.mipmap.edit_lxr);
    }

    @Override
    public void initData() {
        detailController.triggerLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each return means the details shown after coming back from
        // EditContactActivity come from a fresh controller load.
        detailController.triggerLoadData();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        // textView is the title-bar extra view fetched in initView, so initView must run before
        // this.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑联系人
                Intent intent = new Intent(ContactDetailActivity.this,EditContactActivity.class);
                intent.putExtra("ids",ids);
                startActivity(intent);
            }
        });
    }
}
