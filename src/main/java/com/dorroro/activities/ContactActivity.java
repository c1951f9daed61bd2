/*
 * Lists the user's contacts through a ContactController and offers a dialog for adding more.
 * initView mounts the controller, puts a plus icon on the title-bar extra button and builds the
 * dialog once. initEvent wires the dialog's three buttons: open the add screen, open phonebook
 * import, or just close. Clicks routed to onClick toggle the dialog, and onResume passes the
 * lifecycle call on to the controller.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dorroro.R;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.ContactController;

public class ContactActivity extends SelfBaseActivity {

    private ContactController contactController;
    private AlertDialog pwContact;
    private Button btnAddContact;
    private Button btnImport;
    private Button btnCancel;

    @Override
    public void initView() {
        setShareTvEnable(true);
        setTitleBarContent("我的联系人");
        // The null check reuses an existing controller instead of creating a second one.
        if (contactController == null) {
            contactController = new ContactController(this);
        }
        mContentContainer.addView(contactController);
        //将加号添加到右标上
        getmExtraTv().setBackgroundResource(R.mipmap.add);

        //加载布局添加到dialog上
        View pwView = LayoutInflater.from(this).inflate(R.layout.contact_select_windows,
                null,false);
        //初始化控件View
        btnAddContact = (Button) pwView.findViewById(R.id.contact_select_windows_add);
        btnImport = (Button) pwView.findViewById(R.id.contact_select_windows_import);
        btnCancel = (Button) pwView.findViewById(R.id.contact_select_windows_cancel);
        // Built once here and reused; onClick only shows or hides this one instance.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(pwView);
        pwContact = builder.create();
        //设置它的位置
        Window window = pwContact.getWindow();
        // The window attributes are set before the dialog is first shown, so it opens full width
        // and anchored to the bottom of the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        //宽高
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //放在底部
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void initData() {
        contactController.triggerLoadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every click that reaches this method toggles the dialog after the base class handles it,
        // so a second tap on the plus button closes it.
        if (pwContact.isShowing()){
            pwContact.dismiss();
        }else {
            pwContact.show();
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加联系人
                Intent intent = new Intent(ContactActivity.this,AddContactActivity.class);
                startActivity(intent);
                // Dismissed after starting the next screen so the dialog is gone when the user
                // comes back.
                pwContact.dismiss();
            }
        });

        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手机通讯录导入
                Intent intent = new Intent(ContactActivity.this,PhonebookActivity.class);
                startActivity(intent);
                pwContact.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                if (pwContact.isShowing()) {
                    pwContact.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded on every return to the foreground, including after AddContactActivity or
        // PhonebookActivity closes.
        contactController.onResume();
    }
}
