/*
 * Collects the bank account holder's name and hands it back to the starting activity. The header's
 * complete button returns RESULT_OK with an "accountName" extra and finishes; empty input shows a
 * toast and keeps the screen open.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.R;

/**
 * 填写用户开户姓名界面
 */
public class AccountNameActivity extends BaseUI {
    private EditText edAccountName; // 用户编辑银行账户名
    private TextView txtComplete; // 完成按钮
    private TextView txtBack; // 返回按钮
    private TextView mTv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_name);

        initView();
        setListener();
    }

    private void initView() {

        txtComplete = (TextView) findViewById(R.id.head_tv_complete);
        getCompleteBt().setVisibility(View.VISIBLE);
        getHeadTitle().setText(R.string.head_bank);
        // Assigned before setListener runs, because the click handler reads this field.
        edAccountName = $(R.id.account_name_activity_ed_account_name);
    }


    private void setListener() {


        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String accountName = edAccountName.getText().toString();

                // Only a zero-length string is refused; whitespace-only names are accepted and
                // returned unchanged.
                if (TextUtils.isEmpty(accountName)) {
                    // Uses the application context, so the toast does not depend on this activity
                    // staying alive.
                    Toast.makeText(getApplicationContext(), "银行户名不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("accountName", accountName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
