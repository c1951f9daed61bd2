/*
 * Changes the user's mobile number in two network steps. The request button checks the number,
 * locks itself for 60 seconds and asks the server to send a code, keeping the code from the reply
 * in idCodeFormServer. The header's complete button, made visible in onCreate, submits only when
 * the typed code equals that stored code. It then posts number, code and session key to
 * editUserInfo; on success UserBean gets the new mobile and the screen closes. The countdown timer
 * is cancelled in onDestroy.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.utils.VerifyUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号: a validate code goes to the new number, then the number is saved with it.
 */
public class ModifyPhoneNumberActivity extends BaseUI {

    private EditText edPhone;
    private EditText edIdCode;
    private Button btnRequestIdCode;
    private LoadingDialog loadingDialog;
    /**
     * Null until a send-code reply with code "0" arrives, and the complete button refuses to
     * submit while it is empty. A later request overwrites it, so only the newest code matches.
     */
    private String idCodeFormServer;
    /**
     * Kept so onDestroy can cancel it. Each request makes a new timer, but the button stays
     * disabled while one is running.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_number);
        setTitle(getResources().getString(R.string.title_modify_phone));
        setCompleteVisible(true);

        edPhone = $(R.id.modify_phone_activity_ed_phone);
        edIdCode = $(R.id.modify_phone_activity_ed_id_code);
        btnRequestIdCode = $(R.id.modify_phone_activity_btn_request_id_code);
        loadingDialog = new LoadingDialog(this);
        setListener();
    }

    private void setListener() {
        btnRequestIdCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edPhone.getText().toString().trim();
                if (!VerifyUtils.isMobile(phone)) {
                    ToastUtils.showToast("请输入正确的手机号", ModifyPhoneNumberActivity.this);
                    return;
                }
                // The countdown starts before the reply arrives, so the button stays locked for
                // the full 60 seconds even when sending fails.
                startCountDown();
                requestIdCode(phone);
            }
        });

        getCompleteBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edPhone.getText().toString().trim();
                String idCode = edIdCode.getText().toString().trim();
                // The checks run in order: number format, then whether a code was received, then
                // whether the typed code matches it. Only the first failing check is toasted.
                if (!VerifyUtils.isMobile(phone)) {
                    ToastUtils.showToast("请输入正确的手机号", ModifyPhoneNumberActivity.this);
                } else if (TextUtils.isEmpty(idCodeFormServer)) {
                    ToastUtils.showToast("请先获取验证码", ModifyPhoneNumberActivity.this);
                } else if (!idCode.equals(idCodeFormServer)) {
                    ToastUtils.showToast("验证码错误", ModifyPhoneNumberActivity.this);
                } else {
                    // Stays disabled until either callback of modify enables it again, so repeated
                    // taps cannot send several updates at once.
                    getCompleteBt().setEnabled(false);
                    modify(phone, idCode);
                }
            }
        });
    }

    /**
     * 获取验证码后按钮倒计时60秒
     */
    private void startCountDown() {
        btnRequestIdCode.setEnabled(false);
        // Runs 60000 ms in 1000 ms steps. The label shows millisUntilFinished / 1000 truncated, so
        // a tick with 59400 ms left shows 59秒. onFinish restores the original text and enables the
        // button.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnRequestIdCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                btnRequestIdCode.setText(R.string.modify_phone_request_id_code);
                btnRequestIdCode.setEnabled(true);
            }
        }.start();
    }

    private void requestIdCode(String phone) {
        String path = "https://www.market.example/api/user/sendValidateCode";
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        GeneralProtocol protocol = new GeneralProtocol(this, path);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Code "0" means success, and the code is read from item.validateCode; any
                    // other code shows the server's msg. A malformed reply is only logged and
                    // leaves any earlier code in place.
                    if ("0".equals(jsonObject.getString("code"))) {
                        idCodeFormServer = jsonObject.getJSONObject("item").getString("validateCode");
                    } else {
                        ToastUtils.showToast(jsonObject.getString("msg"), ModifyPhoneNumberActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFails(IOException e) {
                ToastUtils.showToast("获取验证码失败", ModifyPhoneNumberActivity.this);
            }
        });
    }

    //修改服务器中的手机号
    private void modify(final String phone, String idCode) {
        String path = "https://www.market.example/api/user/editUserInfo";
        loadingDialog.freedomShow();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("validateCode", idCode);
        params.put("sessionKey", UserBean.getInstance().getSessionKey());

        final GeneralProtocol protocol = new GeneralProtocol(this, path);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                // Both callbacks undo the busy state first, dismissing the dialog and enabling the
                // complete button, before they look at the reply.
                loadingDialog.dismiss();
                getCompleteBt().setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Reply codes: "0" saves the new number into UserBean and closes the screen;
                    // "1" shows msg; "-1" and "2" clear the login and pass msg to
                    // protocol.relogin. Any other code changes nothing visible.
                    if ("0".equals(code)) {
                        ToastUtils.showToast("修改手机号成功", ModifyPhoneNumberActivity.this);
                        UserBean.getInstance().setMobile(phone);
                        finish();
                    } else if ("1".equals(code)) {
                        ToastUtils.showToast(msg, ModifyPhoneNumberActivity.this);
                    } else if ("-1".equals(code) || "2".equals(code)) {
                        LoginUtils.clear();
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is reported to the user as a failed change.
                    ToastUtils.showToast("修改失败", ModifyPhoneNumberActivity.this);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                getCompleteBt().setEnabled(true);
                ToastUtils.showToast("修改失败", ModifyPhoneNumberActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
