/*
 * Edits the signed-in user's email. The field is filled in from UserBean, and any text change
 * marks it as modified. The complete button then either closes the screen when nothing changed or
 * posts the new email with the session key through GeneralProtocol. A "0" reply writes the email
 * back into UserBean and closes the screen; "1" shows the server message, while "-1" and "2" clear
 * the login and pass the message to relogin. The loading dialog appears before the request and is
 * dismissed first in both callbacks.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyEmailActivity extends BaseActivity {


    private TextView txtBack;
    private TextView txtComplete;
    private EditText edEmail;

    private LoadingDialog mLoadingDialog;
    /**
     * Set by the text watcher on any edit and never reset, so it stays true even if the text is
     * typed back to its old value.
     */
    private boolean isModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_email);
        initView();
        setListener();
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.modify_email_activity_txt_back);
        txtComplete = (TextView) findViewById(R.id.modify_email_activity_txt_complete);
        edEmail = (EditText) findViewById(R.id.modify_email_activity_ed_email);
        String email = UserBean.getInstance().getEmail();
        if (!StringUtils.isEmpty(email)) {
            // This runs before setListener adds the watcher, so filling in the field does not set
            // isModify.
            edEmail.setText(email);
            edEmail.setSelection(email.length());
        }

        mLoadingDialog = new LoadingDialog(this);

    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyEmailActivity.this.finish();
            }
        });

        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An edited but empty field does nothing: no request, no message, and the screen
                // stays open.
                if(isModify) {
                    String email = edEmail.getText().toString().trim();
                    if(!TextUtils.isEmpty(email)) {
                        modify(email);
                    }
                } else {
                    ModifyEmailActivity.this.finish();
                }
            }
        });

        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isModify = true;
            }
        });

    }

    private void modify(final String email) {
        mLoadingDialog.freedomShow();
        String path = "https://www.shop.example/api/user/editUserInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // The current session key goes with the email so the server can tell which account to
        // change.
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        final GeneralProtocol protocol = new GeneralProtocol(this, path);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                mLoadingDialog.dismiss();
                // An empty reply only dismisses the dialog; no message is shown and the screen
                // stays open.
                if(!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        String msg = object.getString("msg");
                        String code = object.getString("code");
                        if("0".equals(code)) {//修改成功
                            toastShow("修改成功");
                            UserBean.getInstance().setEmail(email);
                            finish();
                        } else if ("1".equals(code)) {
                            toastShow(msg);
                        } else if ("-1".equals(code) || "2".equals(code)) {
                            // Clears the local login through LoginUtils before handing msg to
                            // relogin on the same protocol instance.
                            LoginUtils.clear();
                           protocol.relogin(msg);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a reply missing msg or code lands here and shows a
                        // failure message without closing the screen.
                        toastShow("修改失败");
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFails(IOException e) {
                // A network failure dismisses the dialog and keeps the screen open, so the user
                // can tap complete again.
                mLoadingDialog.dismiss();
                toastShow("修改失败");
            }
        });
    }

    private void toastShow(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
}
