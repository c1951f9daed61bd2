/*
 * Changes the logged-in user's password. A click on the complete button runs check() on the three
 * fields and, if it passes, runs resetAction(), which enforces the 6–20 length, DES-encrypts the
 * old and new passwords and posts them along with the UserBean session key and the app version. A
 * "0" reply stores the returned session key, clears the fields and closes the screen; "1" shows
 * the server message, and "-1" clears login state and restarts MainActivity in a fresh task.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.AppUtils;
import com.dorroro.utils.DesUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    private TextView txtBack;
    /**
     * A Button despite its name; clicking it starts the reset.
     */
    private Button txtComplete;//重置密码
    private EditText edOriginalPassword, edNewPassword, edRePassword;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        setListener();
    }

    private void initView(){
        txtBack = (TextView) findViewById(R.id.reset_password_activity_txt_back);
        txtComplete = (Button) findViewById(R.id.reset_password_btn);
        edOriginalPassword = (EditText) findViewById(R.id.reset_password_activity_ed_original_password);
        edNewPassword = (EditText) findViewById(R.id.reset_password_activity_ed_password);
        edRePassword = (EditText) findViewById(R.id.reset_password_activity_ed_repassword);
        loadingDialog = new LoadingDialog(ResetPasswordActivity.this);
    }

    private void setListener(){
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetAction() reads the fields again, so they must not change between the check
                // and the request.
                if(check()){
                    resetAction();
                }
            }
        });
    }

    /**
     * Fields are checked in screen order and the first failure toasts and returns false;
     * comparison is done after trimming, so "abc123 " and "abc123" count as equal.
     */
    private boolean check(){
        String oldText = edOriginalPassword.getText().toString().trim();
        if(TextUtils.isEmpty(oldText)){
            toastShow("原密码不能为空！");
            return false;
        }
        String newText = edNewPassword.getText().toString().trim();
        if(TextUtils.isEmpty(newText)){
            toastShow("新密码不能为空！");
            return false;
        }
        String repeatText = edRePassword.getText().toString().trim();
        if(TextUtils.isEmpty(repeatText)){
            toastShow("请再次输入密码！");
            return false;
        }
        if(!newText.equals(repeatText)){
            toastShow("两次密码不一致！");
            return false;
        }
        return true;
    }

    private void resetAction(){
        String oldPassword = edOriginalPassword.getText().toString().trim();
        String newPassword = edNewPassword.getText().toString().trim();
        // Both ends are allowed: 5 characters are rejected, while 6 and 20 pass; this toast goes
        // through the application context.
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            ToastUtils.showToast("新密码长度必须大于6位并且小于20位！",MyApplication.getContext());
            return;
        }
        if(TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)){
            return;
        }
        HashMap<String,String> params = new HashMap<String,String>();
        // Read from the UserBean singleton, which a successful reply below updates with the key
        // the server returns.
        String sessionKey = UserBean.getInstance().getSessionKey();
        params.put("sessionKey",sessionKey);
        //密码加密
        String encryptedOldPassword;
        String encryptedNewPassword;
        boolean wasException = false;
        // If either encryption throws, both values are blanked and the else branch toasts and
        // returns, so no request is sent.
        try {
            encryptedOldPassword = DesUtils.encrypt(oldPassword, "YOUR_DES_KEY");
            encryptedNewPassword = DesUtils.encrypt(newPassword, "YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
            encryptedOldPassword = "";
            encryptedNewPassword = "";
            wasException = true;
        }
        if (!wasException) {
            params.put("oldPassWord", encryptedOldPassword);
            params.put("newPassWord", encryptedNewPassword);
            params.put("version", AppUtils.getVersion(MyApplication.getContext()));
        }else{
            toastShow("密码修改失败！");
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("https://www.shop.example").append("/api/user/modifyPassWord");
        String url = buffer.toString();
        GeneralProtocol protocol = new GeneralProtocol(this,url);
        // Shown only after every early return, so it is never left open without a request; both
        // callbacks dismiss it.
        loadingDialog.freedomShow();
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String res) {
                if(!TextUtils.isEmpty(res)){
                    try {
                        JSONObject reply = new JSONObject(res);
                        Log.d("Reset","response received");
                        String sCode = reply.getString("code");
                        if("0".equals(sCode)){
                            JSONObject jsonItem = reply.getJSONObject("item");
                            String sSessionKey = jsonItem.getString("sessionKey");
                            // The stored session key is replaced only when the reply carries a
                            // non-empty one.
                            if (!TextUtils.isEmpty(sSessionKey)){
                                UserBean.getInstance().setSessionKey(sSessionKey);
                            }
                            toastShow("密码修改成功！");
                            edOriginalPassword.setText("");
                            edNewPassword.setText("");
                            edRePassword.setText("");
                            // Fields are cleared before finish() closes the screen.
                            finish();
                        }else if("1".equals(sCode)){
                            String sMsg = reply.getString("msg");
                            toastShow(sMsg);
                        } else if ("-1".equals(sCode)) {
                            LoginUtils.clear();
                            Intent intent = new Intent(ResetPasswordActivity.this,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        toastShow("密码修改失败！");
                        e.printStackTrace();
                    }
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFails(IOException e) {
                toastShow("密码修改失败！");
                loadingDialog.dismiss();
            }
        });

    }

    private void toastShow(String content){
        Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
    }
}
