/*
 * Lets the user open the login-password screen or the payment-password screen, after asking the
 * server whether a payment password already exists. initData posts the session key, sets the label
 * text and mIsSetting from the result field, and only then attaches the click listener to the
 * payment row. onClick forwards mIsSetting to SetPayPasswordActivity as 1 or 0. onResume calls
 * initData again, so the check repeats each time the user returns to this screen.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码设置界面
 */
public class PasswordSetActivity extends BaseUI implements View.OnClickListener {

    private LinearLayout mLay_login;
    private LinearLayout mLay_pay;
    private TextView mTv_payPassword;      //是否设置支付密码
    /**
     * This is true only after a successful check returns result 1. It stays false before the
     * response arrives, and when result is 0 or any other value.
     */
    private boolean mIsSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        setTitle(getResources().getString(R.string.title_pwd_set));
        initView();
        initData();
    }

    /**
     * 检测该用户是否设置了支付密码
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        final GeneralProtocol protocol = new GeneralProtocol(this, "https://www.shop.example/api/user/havePayPassWord");
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    // The code, result and msg keys are all read with getString. If any one is
                    // missing, the rest of the block is skipped, the label stays unchanged, and
                    // the exception is printed.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    //未设置支付密码
                    if ("0".equals(result)) {
                        mTv_payPassword.setText(getResources().getString(R.string.not_pay_password));
                        mIsSetting = false;
                    } else if ("1".equals(result)){
                        mTv_payPassword.setText(getResources().getString(R.string.update_pay_password));
                        mIsSetting = true;
                    }
                    // Codes -1 and 2 pass the server message to relogin. Because result is read
                    // first, the label may already have been updated by the time this runs.
                    if ("-1".equals(code) || "2".equals(code)) {
                        protocol.relogin(msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                //点击去设置或修改支付密码
                mLay_pay.setOnClickListener(PasswordSetActivity.this);
            }
            @Override
            public void onFails(IOException e) {
                LogUtils.d("onFails : " + e.getMessage());
            }
        });
    }

    private void initView() {
        mLay_login = ((LinearLayout) $(R.id.pwd_ll_login));
        mLay_pay = ((LinearLayout) $(R.id.pwd_ll_pay));
        mTv_payPassword = ((TextView) $(R.id.is_setting_pay_password_tv));

        //点击去设置或修改登录密码
        mLay_login.setOnClickListener(PasswordSetActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_ll_login:
                //设置登录密码
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.pwd_ll_pay:
                //设置支付密码
                Intent pay_password = new Intent(this, SetPayPasswordActivity.class);
                pay_password.putExtra("pay_psw_pager_type", mIsSetting ? 1 : 0);  //已设置支付密码传1，未设置传0
                startActivity(pay_password);
                break;
        }
    }

    @Override
    protected void onResume() {
        // onResume follows onCreate on a fresh launch, so the check is requested twice then, once
        // from onCreate and once here.
        initData();
        super.onResume();
    }
}
