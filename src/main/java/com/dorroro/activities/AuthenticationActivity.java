/*
 * Lets the user bind a bank card or change the one already bound. Three rows each open a picker
 * activity for a result, and the returned values fill the labels and may enable the commit button.
 * Commit posts the bank id, account and holder name to the bindBankAccount endpoint. On create, a
 * card already stored in the UserBean singleton is shown and the screen switches to edit mode,
 * where any field left unchanged falls back to the stored value at commit time. A success code
 * writes the submitted values back into UserBean and closes the screen; codes -1 and 2 clear the
 * login and trigger relogin.
 */
package com.dorroro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡认证Activity
 */
public class AuthenticationActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which picker returned; the three in use must stay
     * distinct from each other.
     */
    private static final int BANK_NAME_REQUEST_CODE = 123;
    private static final int ACCOUNT_REQUEST_CODE = 125;
    private static final int ACCOUNT_NAME_REQUEST_CODE = 126;

    private static final int SUPPLIER_REQUEST_CODE = 124;

    private TextView txtBack;
    private TextView txtAccount;
    private TextView txtBankName;
    private TextView txtAccountName;
    private LinearLayout lineBankName;
    private LinearLayout lineAccount;
    private LinearLayout lineAccountName;
    private Button btnCommit;

    private String orgIds;
    private String orgType;

    private String type;

    /**
     * Values picked in this session; each stays null until its picker returns a non-empty value.
     */
    private String bankType;
    private String bankAccount;
    private String bankAccountName;

    /**
     * Set only when initData finds all three stored card fields; selects the edit-mode rules in
     * commit and checkComplete and the wording of the success toast.
     */
    private boolean isBinded;

    /**
     * Looked up by bank type minus one, because BankNameActivity returns position + 1 as the type;
     * both lists must keep the same order.
     */
    private String[] banks = {
            "中国工商银行",
            "中国农业银行",
            "中国交通银行",
            "中国光大银行",
            "中国民生银行",
            "中信银行",
            "中国邮政储蓄银行",
            "招商银行",
            "中国银行",
            "中国建设银行"
    };


    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // The views must be looked up before setListener and initData touch them.
        initView();
        setListener();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        txtBack = (TextView) findViewById(R.id.authentication_activity_txt_back);
        txtAccount = (TextView) findViewById(R.id.authenticcation_activity_txt_account);
        txtBankName = (TextView) findViewById(R.id.authenticcation_activity_txt_bank_name);
        txtAccountName = (TextView) findViewById(R.id.authenticcation_activity_txt_account_name);
        lineBankName = (LinearLayout) findViewById(R.id.authentication_activity_line_bank_name);
        lineAccount = (LinearLayout) findViewById(R.id.authentication_activity_line_account);
        lineAccountName = (LinearLayout) findViewById(R.id.authentication_activity_line_account_name);
        btnCommit = (Button) findViewById(R.id.authentication_activity_btn_commit);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // These locals shadow the fields of the same names, so the fields stay null here; this is
        // why commit reloads them from UserBean in edit mode.
        String bankType = UserBean.getInstance().getBankType();
        String bankAccount = UserBean.getInstance().getBankAccount();
        String bankAccountName = UserBean.getInstance().getBankAccountName();

        // All three stored values must be present, or the screen stays in bind mode with empty
        // labels. The bank type must be a number from 1 to 10 so that index - 1 falls inside
        // banks; for example "3" shows banks[2].
        if (!StringUtils.isEmpty(bankType) && !StringUtils.isEmpty(bankAccount) && !StringUtils.isEmpty(bankAccountName)) {
            int index = Integer.parseInt(bankType);
            txtBankName.setText(banks[index -1]);
            txtAccount.setText(bankAccount);
            txtAccountName.setText(bankAccountName);
            btnCommit.setText("修改");
            isBinded = true;
        }

    }

    /**
     * 设置监听
     */
    private void setListener() {

        lineBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticationActivity.this, BankNameActivity.class);
                startActivityForResult(intent, BANK_NAME_REQUEST_CODE);

            }
        });

        lineAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticationActivity.this, AccountActivity.class);
                startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
            }
        });

        lineAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticationActivity.this, AccountNameActivity.class);
                startActivityForResult(intent, ACCOUNT_NAME_REQUEST_CODE);
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch also requires RESULT_OK, so a picker closed without choosing leaves the
        // fields and button untouched; empty extras are ignored for the same reason.
        if (BANK_NAME_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            String bankName = data.getStringExtra("bankName");
            if (!TextUtils.isEmpty(bankName)) {
                // The field keeps the numeric type for the request, while the label shows the
                // name.
                bankType = data.getStringExtra("bankType");
                txtBankName.setText(bankName);
                checkComplete();
            }
        } else if (ACCOUNT_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            String account = data.getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                txtAccount.setText(account);
                bankAccount = account;
                checkComplete();
            }
        } else if (ACCOUNT_NAME_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            String accountName = data.getStringExtra("accountName");
            if (!TextUtils.isEmpty(accountName)) {
                txtAccountName.setText(accountName);
                bankAccountName = accountName;
                checkComplete();
            }

        }
    }

    private void commit() {
        // The dialog is dismissed in the callbacks once the server answers or the request fails.
        loadingDialog.freedomShow();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        // In edit mode the user may change only one field, for example just the account; the other
        // two are taken from UserBean, so the request still carries all three values.
        if (isBinded) {
            if (TextUtils.isEmpty(bankType))
                bankType = UserBean.getInstance().getBankType();
            if (TextUtils.isEmpty(bankAccountName))
                bankAccountName = UserBean.getInstance().getBankAccountName();
            if (TextUtils.isEmpty(bankAccount))
                bankAccount = UserBean.getInstance().getBankAccount();
        }
        params.put("bankId", bankType);
        params.put("bankAccount", bankAccount);
        params.put("accountName", bankAccountName);
        final CommitAuthProtocol commitProtocol = new CommitAuthProtocol(this);
        // The response is read from the JSON fields code and msg rather than through processJson,
        // which returns null.
        commitProtocol.executeAsyncNetworkToJson(params, "post",new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {

                boolean empty = TextUtils.isEmpty(jsonString);
                try {
                    if (!empty) {
                        JSONObject object = new JSONObject(jsonString);
                        String code = object.getString("code");
                        String msg = object.getString("msg");
                        loadingDialog.dismiss();
                        // Code "0" is success, "1" carries a message to show to the user, and "-1"
                        // or "2" mean the session is no longer valid.
                        if ("0".equals(code)) {
                            if (isBinded)
                                Toast.makeText(AuthenticationActivity.this, "修改银行卡信息成功！", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(AuthenticationActivity.this, "绑定银行卡成功！", Toast.LENGTH_SHORT).show();
                            // Storing the sent values lets the next visit open in edit mode with
                            // the new card.
                            UserBean.getInstance().setBankType(bankType);
                            UserBean.getInstance().setBankAccount(bankAccount);
                            UserBean.getInstance().setBankAccountName(bankAccountName);
                            finish();
                        } else if ("1".equals(code)) {
                            Toast.makeText(AuthenticationActivity.this,msg,Toast.LENGTH_SHORT).show();
                        } else if ("-1".equals(code) || "2".equals(code)) {
                            LoginUtils.clear();
                            commitProtocol.relogin(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body shows a failure toast instead of crashing the callback.
                    ToastUtils.showToast("绑定银行卡失败",AuthenticationActivity.this);
                }


            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("提交失败",AuthenticationActivity.this);
            }
        });
    }

    /**
     * In bind mode the button is enabled only once all three values are set. In edit mode a single
     * changed value is enough, since commit fills the rest from UserBean. Nothing here disables
     * the button again.
     */
    private void checkComplete() {
        if (!isBinded) {
            if (!TextUtils.isEmpty(bankType) && !TextUtils.isEmpty(bankAccount) && !TextUtils.isEmpty(bankAccountName))
                btnCommit.setEnabled(true);
        } else {
            if (TextUtils.isEmpty(bankType) && TextUtils.isEmpty(bankAccount) && TextUtils.isEmpty(bankAccountName))
                return;
            else
                btnCommit.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Supplies only the endpoint URL to the base protocol; processJson returns null because commit
     * parses the raw JSON in its own callback.
     */
    private class CommitAuthProtocol extends BaseProtocal {

        public CommitAuthProtocol(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            return "https://www.shop.example/api/user/bindBankAccount";
        }

        @Override
        public Object processJson(String json) {
            return null;
        }
    }
}
