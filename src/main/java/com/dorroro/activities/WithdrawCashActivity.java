/*
 * Lets the user withdraw part of an available balance to the bank account stored in UserBean. The
 * balance arrives as the "money" Intent extra, and each confirm click checks the typed amount
 * against it. Three server requests then run in order: checkData asks whether a payment password
 * exists, PayDialog collects the password, authPayPassword sends its MD5 hash, and only after that
 * succeeds does commit submit the withdrawal. The payMoney field carries the typed amount through
 * all three requests. A password-attempt counter kept in SharedPreferences can block the flow
 * before any request is sent.
 */
package com.dorroro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.MD5Utils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;
import com.dorroro.views.LockHintDialog;
import com.dorroro.views.PayDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 *
 */
public class WithdrawCashActivity extends BaseActivity {

    /**
     * Shown by checkData and authPayPassword; when the password is accepted it stays up through
     * commit, whose callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;
    private TextView txtBack;
    /**
     * Indexed by the bank type number from UserBean; initView never displays index 0.
     */
    private String[] banks = {"", "中国工商银行", "中国农业银行", "中国交通银行", "中国光大银行", "中国民生银行", "中信银行", "中国邮政储蓄银行", "招商银行", "中国银行", "中国建设银行"};
    private TextView txtBankName;
    private TextView txtBankId;
    private EditText edAmount;
    private ImageView imgClean;
    private String totalMoneyStr;
    /**
     * Parsed from totalMoneyStr and used as the upper limit for the typed amount; totalMoneyStr
     * itself is only used for the input hint.
     */
    private double mTotalMoney;
    private PayDialog mPayDialog;
    private LockHintDialog mLockHintDialog;
    private Button btnConfirm;
    /**
     * Overwritten on every confirm click, then read by checkData for the dialog label and by
     * authPayPassword as paymentMoney.
     */
    private String payMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);
        // initData must run before initView because the hint reads totalMoneyStr; setListener runs
        // last because it needs the views and dialogs that initView creates.
        initData();
        initView();
        setListener();
    }

    private void initData() {
        totalMoneyStr = getIntent().getStringExtra("money");
        // An absent or empty extra gives a limit of 0, so the confirm check rejects every positive
        // amount.
        if (StringUtils.isEmpty(totalMoneyStr)) {
            mTotalMoney = 0;
        } else {
            mTotalMoney = Double.parseDouble(totalMoneyStr);
        }
    }

    private void initView() {
        txtBankName = (TextView) findViewById(R.id.withdraw_cash_activity_txt_bank_name);
        txtBankId = (TextView) findViewById(R.id.withdraw_cash_activity_txt_bank_account_id);
        txtBack = (TextView) findViewById(R.id.withdraw_cash_activity_back);
        edAmount = (EditText) findViewById(R.id.withdraw_cash_activity_ed_amount);
        imgClean = (ImageView) findViewById(R.id.withdraw_cash_activity_img_clear);
        btnConfirm = (Button) findViewById(R.id.withdraw_cash_activity_btn_confirm);

        edAmount.setHint("当前可提现金额：" + totalMoneyStr + "元");

        String accountId = UserBean.getInstance().getBankAccount();
        if (!StringUtils.isEmpty(accountId)) {
            // Shows only the last four characters, e.g. "123456789" becomes "6789".
            String lastFour = accountId.substring(accountId.length() - 4, accountId.length());
            txtBankId.setText("尾号为" + lastFour);
        } else {
            txtBankId.setText("尾号为");
        }

        String bank = UserBean.getInstance().getBankType();
        if (!StringUtils.isEmpty(bank)) {
            // The stored string is an index into banks, e.g. "1" selects 中国工商银行; 0 leaves the
            // label as laid out.
            int index = Integer.parseInt(bank);
            if (index != 0) {
                txtBankName.setText("" + banks[index]);
            }
        }

        // Created once and reused for every withdrawal attempt while the activity lives.
        mPayDialog = new PayDialog(this);
        mLockHintDialog = new LockHintDialog(this);
        loadingDialog = new LoadingDialog(this);

    }

    private void setListener() {
        mPayDialog.setOnCallBack(new PayDialog.OnCallBack() {
            @Override
            public void onForgotPasswordListener() {
                // Opens the password screen with pager type 2 and leaves the pay dialog open
                // behind it.
                Intent intent = new Intent(WithdrawCashActivity.this, SetPayPasswordActivity.class);
                intent.putExtra("pay_psw_pager_type", 2);
                startActivity(intent);
            }

            @Override
            public void onAuthPayPassword(String password) {

                // Receives the password as typed in the dialog; hashing happens in
                // authPayPassword.
                authPayPassword(password);

            }


            @Override
            public void onPayPswLocked() {
                // When the dialog reports a lock, it is replaced by the lock hint.
                mPayDialog.dismiss();
                mLockHintDialog.show();
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payMoney = edAmount.getText().toString().trim();
                if (TextUtils.isEmpty(payMoney)) {
                    Toast.makeText(WithdrawCashActivity.this, "提现金额必须大于零！", Toast.LENGTH_SHORT).show();
                } else {
                    // The amount may equal the balance: with a balance of 100, "100" proceeds and
                    // "150" is rejected.
                    double amount = Double.parseDouble(payMoney);
                    if (amount > mTotalMoney) {
                        ToastUtils.showToast("当前提现金额超出上限", WithdrawCashActivity.this);
                    } else {

                        SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(MyApplication.getContext());
                        // The default of -1 means no time is recorded, so the counter is not
                        // reset.
                        long recordTime = sharePrefUtil.getLong("record_time", -1l);
                        if (recordTime != -1) {
                            long currentTime = System.currentTimeMillis();
                            // reset the remaining password attempts after one minute
                            if ((currentTime - recordTime) > 60000L) {
                                sharePrefUtil.putInt("pay_psw_count", 3);
                            }
                        }
                        // A missing counter counts as 3 attempts; 0 shows the lock hint instead of
                        // contacting the server.
                        int count = sharePrefUtil.getInt("pay_psw_count", 3);
                        if (count == 0) {
                            mLockHintDialog.show();
                        } else {
                            // An amount of 0 passes the checks above but starts no request.
                            if (amount > 0) {
                                checkData();
                            }
                        }
                    }
                }

            }
        });
        edAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // matches() needs the whole text to fit: digits, an optional single dot, then at
                // most two decimals. "12.34" and "12." enable the button; "12.345" and ".5"
                // disable it.
                Pattern pattern = Pattern.compile("[0-9]+\\.{0,1}[0-9]{0,2}");
                Matcher isNum = pattern.matcher(s);
                if (!TextUtils.isEmpty(s) && isNum.matches()) {

                    // "0" and "0.00" fit the pattern but parse to 0, so the button stays disabled.
                    float money = Float.parseFloat(s + "");
                    if (money > 0) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                } else {
                    btnConfirm.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void checkData() {

        // Both callbacks dismiss this before acting on the response.
        loadingDialog.freedomShow();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());

        final GeneralProtocol protocol = new GeneralProtocol(this, "https://www.shop.example/api/user/havePayPassWord");
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    // result tells whether a password exists. "0" sends the user to set one with
                    // pager type 0; "1" opens the pay dialog labelled with the amount.
                    if ("0".equals(result)) {
                        Intent intent = new Intent(WithdrawCashActivity.this, SetPayPasswordActivity.class);
                        intent.putExtra("pay_psw_pager_type", 0);
                        startActivity(intent);
                    } else if ("1".equals(result)) {
                        mPayDialog.setPayMoney("￥ " + payMoney);
                        mPayDialog.show();
                    }

                    // Checked separately from result, so a relogin can follow either branch above.
                    if ("-1".equals(code) || "2".equals(code)) {
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    // getString also throws when a key is missing, so an incomplete response ends
                    // here too.
                    e.printStackTrace();
                    ToastUtils.showToast("系统忙，确认支付信息失败", WithdrawCashActivity.this);
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("系统忙，确认支付信息失败", WithdrawCashActivity.this);
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void dismissInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void authPayPassword(String psw) {
        MD5Utils md5Utils = new MD5Utils();
        // Only the lowercased MD5 hex of the password is sent.
        final String lowerCasePsw = md5Utils.getMD5ofStr(psw).toLowerCase();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("passWord", lowerCasePsw);

        final GeneralProtocol protocol = new GeneralProtocol(this, "https://www.shop.example/api/user/authPayPassWord");
        loadingDialog.freedomShow();
        dismissInput();
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Code "0" goes straight into commit without dismissing the loading dialog;
                    // commit's callbacks close both it and the pay dialog.
                    if ("0".equals(code)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("sessionKey", UserBean.getInstance().getSessionKey());
                        params.put("paymentMoney", payMoney);
                        commit(params);
                    } else if ("1".equals(code)) {

                        // Code "1" keeps the pay dialog open, shows its error and clears the entry
                        // for another try.
                        loadingDialog.dismiss();
                        mPayDialog.showError();
                        mPayDialog.clearPassword();

                    } else if ("-1".equals(code) || "2".equals(code)) {
                        loadingDialog.dismiss();
                        // For "-1" and "2", the server message goes to relogin.
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    ToastUtils.showToast("系统忙，验证密码失败", WithdrawCashActivity.this);
                }

            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("系统忙，验证密码失败", WithdrawCashActivity.this);
            }
        });

    }

    /**
     * 提交提现申请
     *
     * @param params
     */
    private void commit(HashMap<String, String> params) {
        // params come from authPayPassword and already hold sessionKey and paymentMoney.
        String path = "https://www.shop.example" + "/api/user/saveApplyPayment";
        GeneralProtocol protocol = new GeneralProtocol(this, path);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // An empty body skips parsing but still reaches the dismissals below.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        String code = object.getString("code");
                        if ("0".equals(code)) {
                            Toast.makeText(WithdrawCashActivity.this, "您所提交的申请已经提交，财务人员确认后，将向您转账！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if ("1".equals(code)) {
                            // Shows the server's message and re-enables confirm so the user can
                            // resubmit.
                            String msg = object.getString("msg");
                            Toast.makeText(WithdrawCashActivity.this, msg, Toast.LENGTH_SHORT).show();
                            btnConfirm.setEnabled(true);
                        } else if ("-1".equals(code)) {
                            // Clears the login through LoginUtils and opens MainActivity; this
                            // activity is not finished here.
                            LoginUtils.clear();
                            Intent intent = new Intent(WithdrawCashActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast("系统忙，提现失败", WithdrawCashActivity.this);
                    }
                }

                // Runs after every success path, including an empty body or a JSON error, so no
                // dialog is left open.
                loadingDialog.dismiss();
                if (mPayDialog.isShowing()) {
                    mPayDialog.dismiss();
                }

            }

            @Override
            public void onFails(IOException e) {
                // On a network failure the amount stays in the field; the dialogs close the same
                // way as on success.
                ToastUtils.showToast("系统忙，提现失败", WithdrawCashActivity.this);

                loadingDialog.dismiss();
                if (mPayDialog.isShowing()) {
                    mPayDialog.dismiss();
                }
            }
        });

    }

}
