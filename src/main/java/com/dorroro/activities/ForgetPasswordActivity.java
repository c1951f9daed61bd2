/*
 * Password reset flow: the user enters a phone number and requests a code, then submits that code
 * with a new password. The send button checks the number, starts a background countdown and posts
 * the number to the send-code endpoint. The countdown thread sends the remaining seconds to the
 * handler, which disables the button until the count runs out. The code returned by the server is
 * kept in idCodeFormServer. The modify button checks the typed code against that stored value on
 * the device, checks the password rules, DES-encrypts the password, adds the app version and posts
 * everything to the reset endpoint. The phoneNumber field is set on each send click and reused on
 * modify.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.AppUtils;
import com.dorroro.utils.DesUtils;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 *         1.填写手机号，点击发送验证码按钮，这时候，应该初始化60秒倒计时 2.请求验证码，并对验证码进行校验
 */
public class ForgetPasswordActivity extends BaseActivity {

    private EditText edPhoneNumber, edIdCode, edPassword;
    private Button btnSendIdCode, btnModify;
    private TextView tvBack;
    /**
     * Null until a send-code request succeeds; until then no typed code equals it, so modify
     * always reports an incorrect code.
     */
    private String idCodeFormServer;
    // 把传递过来数据弄到外面统一管理
    private String phoneNumber;
    private ImageButton iBtnPwdReview;
    /**
     * Starts false, so the first tap on the row switches the password to visible text.
     */
    private boolean isShow;
    private RelativeLayout mRl;

    // 定义一个handler，用于更新倒计时数字的
    private Handler handler = new Handler() {

        // arg1 carries the seconds left. While it is positive the button is disabled and shows the
        // count, for example "42s". Once it reaches zero or below, the button is enabled again and
        // its original label is restored.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.arg1 <= 0) {
                    btnSendIdCode.setEnabled(true);
                    btnSendIdCode.setText("发送手机\n验证码" + 60 + "s");
                } else {
                    btnSendIdCode.setEnabled(false);
                    StringBuffer sb = new StringBuffer();
                    sb.append(msg.arg1);
                    sb.append("s");
                    btnSendIdCode.setText(sb.toString());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initView();
        setListener();
    }

    private void initView() {
        edPhoneNumber = (EditText) findViewById(R.id.forget_pwd_activity_ed_user_phone);
        edIdCode = (EditText) findViewById(R.id.forget_pwd_activity_ed_id_code);
        edPassword = (EditText) findViewById(R.id.forget_pwd_activity_ed_password);

        btnSendIdCode = (Button) findViewById(R.id.forget_pwd_activity_btn_request_id_code);
        btnModify = (Button) findViewById(R.id.forget_pwd_activity_btn_modify);

        tvBack = (TextView) findViewById(R.id.forget_pwd_activity_tv_back);

        iBtnPwdReview = (ImageButton) findViewById(R.id.forget_password_activity_txt_password_review);

        mRl = (RelativeLayout) findViewById(R.id.forget_rl_pwd);
    }

    private void setListener() {

        btnSendIdCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 获取到手机号
                phoneNumber = edPhoneNumber.getText().toString().trim();

                // Only emptiness and a length of exactly 11 characters are checked; the characters
                // themselves are not checked.
                if (TextUtils.isEmpty(phoneNumber)) {

                    showToast("手机号不能为空");
                } else if (phoneNumber.length() != 11) {

                    showToast("手机号不正确");
                } else {
                    // The countdown starts together with the request, whether or not the request
                    // succeeds.
                    updateRequestBtn();
                    requestIdCode(phoneNumber);
                }
            }
        });

        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pwd = edPassword.getText().toString().trim();
                String idCode = edIdCode.getText().toString().trim();

                // The checks run in this order: code present, code equal to the last server code,
                // password present, then a password length of 6 to 20 inclusive. For example, a
                // 5-character password fails the last check.
                if (TextUtils.isEmpty(idCode)) {

                    showToast("验证码不能为空");
                } else if (!idCode.equals(idCodeFormServer)) {

                    showToast("验证码不正确");
                } else if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空");
                } else if (pwd.length() < 6 || pwd.length() > 20) {

                    showToast("密码长度不能小于6位并且大于20位");
                } else {
                    // 密码进行加密
                    boolean isException = false;
                    // If encryption throws, the flag is set and the parameters are still built,
                    // but the branch below shows a failure toast and returns before any request is
                    // made.
                    try {
                        pwd = DesUtils.encrypt(pwd, "YOUR_DES_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                        isException = true;
                    }

                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("mobile", phoneNumber);
                    params.put("validateCode", idCode);
                    params.put("passWord", pwd);
                    if (!isException) {
                        // The version is added only when encryption succeeded, since the other
                        // branch leaves before sending.
                        params.put("version", AppUtils
                                .getVersion(MyApplication.getContext()));
                    } else {
                        showToast("修改密码失败");
                        return;
                    }
                    modify(params);
                }

            }
        });

        mRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips between the hidden and plain transformation and swaps the eye
                // icon to match.
                if (isShow) {
                    // 设置密码显示方式为:文字不可见
                    edPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    isShow = false;

                    iBtnPwdReview
                            .setBackgroundResource(R.mipmap.view_off);

                    edPassword.setMovementMethod(ScrollingMovementMethod
                            .getInstance());
                    // Puts the caret after the last character once the text has been shown with
                    // the new transformation.
                    edPassword.setSelection(
                            edPassword.getText().length(),
                            edPassword.getText().length());
                } else {
                    // 设置密码显示方式为:文字可见
                    edPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    isShow = true;

                    iBtnPwdReview
                            .setBackgroundResource(R.mipmap.view);

                    edPassword.setMovementMethod(ScrollingMovementMethod
                            .getInstance());
                    edPassword.setSelection(
                            edPassword.getText().length(),
                            edPassword.getText().length());
                }

            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 更新请求验证码的按钮
     */
    private void updateRequestBtn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace: count is decremented before each send, so the messages run 59, 58, …, 0,
                // -1, one second apart, and the loop stops after sending -1. That makes 61
                // messages, and both 0 and -1 re-enable the button.
                int count = 60;
                while (count >= 0) {
                    count--;
                    Message message = Message.obtain();
                    message.arg1 = count;
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 请求手机验证码
     *
     * @param phoneNumber 手机号
     */
    private void requestIdCode(String phoneNumber) {
        LogUtils.d("tag", "requestIdCode: " + phoneNumber);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNumber);
        String path = "https://www.market-server.example/api/user/sendValidateCode";
        GeneralProtocol generalProtocal = new GeneralProtocol(this, path);
        generalProtocal.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {

            @Override
            public void onSuccess(String jsonString) {
                // An empty response body is ignored, so no code is stored and no message is shown.
                if (!TextUtils.isEmpty(jsonString)) {

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        String code = jsonObject.getString("code");
                        // Code "0" stores item.validateCode for the later comparison, and "1"
                        // shows the server message.
                        if ("0".equals(code)) {
                            JSONObject item = jsonObject.getJSONObject("item");
                            idCodeFormServer = item.getString("validateCode");
                        } else if ("1".equals(code)) {
                            String msg = jsonObject.getString("msg");
                            ToastUtils.showToast(msg, ForgetPasswordActivity.this);
                        } else if ("-1".equals(code)) {
                            // Code "-1" clears the stored login and restarts MainActivity as the
                            // only task.
                            LoginUtils.clear();
                            Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks the expected keys, shows the
                        // "code[-111]" toast.
                        ToastUtils.showToast("code[-111]", ForgetPasswordActivity.this);
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFails(IOException e) {
                showToast("请求数据失败");
            }
        });
    }

    /**
     * 显示提示的Toast
     *
     * @param content 提示内容
     */
    private void showToast(String content) {
        Toast.makeText(ForgetPasswordActivity.this, content, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 修改密码
     */

    private void modify(HashMap<String, String> params) {
        String path = "https://www.market-server.example/api/user/findPassWord";
        GeneralProtocol generalProtocal = new GeneralProtocol(this, path);
        generalProtocal.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {

            @Override
            public void onSuccess(String jsonString) {
                if (!TextUtils.isEmpty(jsonString)) {

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        String stateCode = jsonObject.getString("code");
                        // Only code "0" is handled: it shows success and posts finish() on the
                        // same handler after 2000 ms. Posted Runnables run directly and do not
                        // reach handleMessage. Other codes, and bodies that fail to parse, give
                        // the user no feedback.
                        if ("0".equals(stateCode)) {
                            showToast("修改密码成功");
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFails(IOException e) {
                // A network failure is only logged, and the screen stays open without a toast.
                LogUtils.d("onFail : " + e.getMessage());

            }
        });

    }

}
