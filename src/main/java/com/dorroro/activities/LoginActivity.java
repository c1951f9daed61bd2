/*
 * Runs the login screen: it fills in the last user name, stored encrypted with SECRET, then checks
 * the typed credentials, DES-encrypts the password and posts both through LoginProtocol. The click
 * handler, login and the network callback share btnLogin and loadingDialog. The button is disabled
 * before a request, and every failure path dismisses the dialog and enables the button again, so a
 * second tap cannot start another request while one is pending. A reply with code "0" puts the
 * session key and user data into the UserBean singleton, then successAction stores the encrypted
 * user name and session key and switches to MainActivity.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GetUserInfoProtocol;
import com.dorroro.protocal.LoginProtocol;
import com.dorroro.utils.AppUtils;
import com.dorroro.utils.DesUtils;
import com.dorroro.utils.Encryption;
import com.dorroro.utils.HideInputMethod;
import com.dorroro.utils.NetworkUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


    private EditText edPassword;
    private EditText edUserName;
    private Button btnLogin;
    private LoginProtocol protocol;
    private GetUserInfoProtocol getUserInfoProtocol;
    private TextView txtCreateAccount;
    private TextView txtResetPwd;
    private ImageButton iBtnPwdReview;
    //记住用户名的关键字
    private String userNameKey = "userName";
    private LinearLayout mainLayout;

    private boolean isShow;//是否显示密码
    private LoadingDialog loadingDialog;
    private PopupWindow loadingWindow;
    /**
     * Key given to Encryption both when successAction writes the user name and session key and
     * when initData decrypts the user name, so those two places must use the same value.
     */
    public static String SECRET = "YOUR_SECRET_KEY";//密钥

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.type = "desk";
        // initView must run first because initData and setListener both use the views it looks up.
        initView();
        initData();
        setListener();
    }

    /**
     * 加载数据
     */
    private void initData() {
        protocol = new LoginProtocol(this);
        getUserInfoProtocol = new GetUserInfoProtocol(this);
        try {
            // The null default is handled by TextUtils.isEmpty, which treats null and "" alike, so
            // the field is only filled when a stored value was read.
            String userName = SharePrefUtil.read(LoginActivity.this, userNameKey, null);
            if(!TextUtils.isEmpty(userName)) {
                String decrypt = Encryption.decrypt(SECRET, userName);
                edUserName.setText(decrypt);
                // Puts the cursor after the last character so the user can go on typing or
                // deleting from the end.
                edUserName.setSelection(decrypt.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化views
     */
    private void initView() {
        edPassword = (EditText) findViewById(R.id.login_activity_ed_user_password);
        edUserName = (EditText) findViewById(R.id.login_activity_ed_user_name);
        btnLogin = (Button) findViewById(R.id.login_btn);
        txtCreateAccount = (TextView) findViewById(R.id.login_activity_txt_create_account);
        txtResetPwd = (TextView) findViewById(R.id.login_activity_txt_reset_pwd);
        iBtnPwdReview = (ImageButton) findViewById(R.id.login_activity_txt_password_review);
        mainLayout = (LinearLayout) findViewById(R.id.login_line_main);
        // Created once and reused by login and both network callbacks to show and hide progress.
        loadingDialog = new LoadingDialog(this);

    }

    /**
     * 设置监听器
     */
    private void setListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideInputMethod.hide(v);
                String userName = LoginActivity.this.edUserName.getText().toString().trim();
                // Both values are trimmed, so a whitespace-only entry counts as empty, and the
                // password loses leading and trailing spaces before it is encrypted.
                String password = LoginActivity.this.edPassword.getText().toString().trim();

                // A non-empty session key already held by UserBean blocks a new request.
                if (!TextUtils.isEmpty(UserBean.getInstance().getSessionKey())) {

                    ToastUtils.showToast("您已经登录，请不要重复登录", LoginActivity.this);
                } else {
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                        Toast.makeText(LoginActivity.this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Re-enabled only on the failure paths in login; on success the activity
                        // finishes instead.
                        LoginActivity.this.btnLogin.setEnabled(false);
                        login(userName, password);
                    }
                }
            }
        });

        txtResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        txtCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        //显示隐藏密码
        iBtnPwdReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    // Swapping the transformation method would otherwise move the cursor, so both
                    // branches put the selection back at the end of the text.
                    edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//切换成不显示文本
                    isShow = false;
                    iBtnPwdReview.setBackgroundResource(R.mipmap.view_off);

                    edPassword.setMovementMethod(ScrollingMovementMethod.getInstance());
                    edPassword.setSelection(edPassword.getText().length(), edPassword.getText().length());
                } else {
                    edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//切换成显示文本
                    isShow = true;
                    iBtnPwdReview.setBackgroundResource(R.mipmap.view);

                    edPassword.setMovementMethod(ScrollingMovementMethod.getInstance());
                    edPassword.setSelection(edPassword.getText().length(), edPassword.getText().length());

                }
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background closes the keyboard.
                HideInputMethod.hide(v);
            }
        });
    }

    /**
     * 联网进行登录
     *
     * @param userName
     * @param password
     */
    private void login(final String userName, final String password) {
        //先判断网络连接情况
        if (!NetworkUtils.isNetConnected(this) && !(NetworkUtils.isWifiConnected(this))) {
            // Reached only when both checks report no connection; the button is enabled again
            // because no request is started.
            ToastUtils.showToast("您的网络不给力，请检查网络设置！", this);
            btnLogin.setEnabled(true);
        } else {
            String pw = null;
            boolean isException = false;
            try {
                // On failure isException sends control to the early return below, so no request is
                // made without an encrypted password.
                pw = DesUtils.encrypt(password, "YOUR_DES_KEY");

            } catch (Exception e) {
                e.printStackTrace();
                isException = true;
            }

            // Shown before the parameters are built, which is why the exception branch must
            // dismiss it again before returning.
            loadingDialog.freedomShow();
            HashMap<String, String> param = new HashMap<>();
            param.put("userName", userName);
            if (!isException) {
                String version = AppUtils.getVersion(MyApplication.getContext());
                param.put("version", version);
                param.put("passWord", pw);
            } else {
                loadingDialog.dismiss();
                btnLogin.setEnabled(true);
                ToastUtils.showToast("登录失败", this);
                return;
            }


            // Success keeps the dialog up until the activity finishes; every other outcome
            // dismisses it and enables the button.
            protocol.executeAsyncNetworkToJson(param, "post", new BaseProtocal.NetworkCallback() {
                @Override
                public void onSuccess(String jsonString) {


                    try {
                        JSONObject reply = new JSONObject(jsonString);
                        // Android's getString also turns a numeric code into text, so a reply with
                        // 0 or "0" both take the success branch.
                        String code = reply.getString("code");

                        if ("0".equals(code)) {
                            JSONObject item = reply.getJSONObject("item");
                            String sessionKey = item.getString("sessionKey");
                            UserBean.getInstance().setSessionKey(sessionKey);

                            JSONObject user = item.getJSONObject("loginUser");
                            UserBean.getInstance().parseLoginJson(user);
                            // UserBean keeps the plain, trimmed password, not the DES form that
                            // was sent.
                            UserBean.getInstance().setPassword(password);

                            successAction(userName, password);
                        } else {
                            // Any code other than "0" shows the server's message; a reply without
                            // msg throws and is handled by the catch below.
                            String msg = reply.getString("msg");
                            ToastUtils.showToast(msg, LoginActivity.this);
                            loadingDialog.dismiss();
                            btnLogin.setEnabled(true);

                        }

                    } catch (JSONException e) {
                        // Malformed JSON or a missing field ends here, with the same cleanup as a
                        // network failure.
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        btnLogin.setEnabled(true);
                        ToastUtils.showToast("服务器忙，请稍后重试", LoginActivity.this);

                    }
                }

                @Override
                public void onFails(IOException e) {
                    loadingDialog.dismiss();
                    btnLogin.setEnabled(true);
                    ToastUtils.showToast("服务器忙，请稍后重试", LoginActivity.this);
                }
            });
        }

    }

    /**
     * 登录成功
     *
     * @param userName
     * @param password
     */
    private void successAction(String userName, String password) {

        //将用户名和sessionKey加密写到本地存储
        try {
            // A failure here is only logged; MainActivity still opens, but the next launch will
            // not fill in the user name.
            String encryptUserName = Encryption.encrypt(SECRET, userName);
            SharePrefUtil.write(LoginActivity.this, userNameKey, encryptUserName);
            String sessionKey = Encryption.encrypt(SECRET, UserBean.getInstance().getSessionKey());
            SharePrefUtil.write(LoginActivity.this, "sessionKey", sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    /**
     * 默认登录
     *
     * @param sessionKey
     */
    private void loginDefault(String sessionKey) {

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", sessionKey);
        new AsyncTask<HashMap<String, String>, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(HashMap<String, String>... params) {
                JSONObject object;
                try {
                    object = getUserInfoProtocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    object = null;
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    try {
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            JSONObject user = jsonObject.getJSONObject("item").getJSONObject("userInfos");
                            UserBean.getInstance().parseLoginJson(user);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.execute(params);


    }


}
