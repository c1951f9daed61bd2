/*
 * Collects a bank card number and returns it to the caller. Tapping the header's complete button
 * with non-empty text sets RESULT_OK with an "account" extra and finishes; empty text only shows a
 * toast.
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
 * 银行卡号信息页面
 */
public class AccountActivity extends BaseUI {

    private EditText edAccount; // 银行卡号
    private TextView txtComplete; // 完成按钮
    private TextView txtBack; // 返回按钮
    private TextView mTv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        initView();
        setListener();
    }

    private void initView() {
        txtComplete = (TextView) findViewById(R.id.head_tv_complete);
        getCompleteBt().setVisibility(View.VISIBLE);
        getHeadTitle().setText(R.string.head_account);
        // $ looks up the input field by id; the listener reads it on each tap, so it must be
        // assigned before any click.
        edAccount = $(R.id.account_activity_ed_account);
    }

    private void setListener() {
        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = edAccount.getText().toString();
                // TextUtils.isEmpty rejects only the empty string, so input made of spaces passes
                // and is returned exactly as typed.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(AccountActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("account", account);
                    // The caller receives the typed text under "account" in its onActivityResult.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
