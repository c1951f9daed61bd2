/*
 * Edits either the nickname or the login name, chosen by the update_type extra, and saves it to
 * the server. The extra is read once in onCreate; it sets the title, the field that initData
 * copies into the editor, the request parameter key, and which UserBean field is updated after
 * success. Pressing complete rejects empty input, closes the screen if nothing was typed, or
 * otherwise disables the button and posts the change. Both network callbacks re-enable the button.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNameActivity extends BaseUI {

    private EditText edName;
    private boolean isModify; //名称是否修改了
    private LoadingDialog loadingDialog;
    /**
     * Only the exact value nick selects nickname editing; any other value edits the login name.
     */
    private String type = ""; //判断是修改哪项用户信息, nick 修改昵称,其他为修改登录名

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_name);
        // Makes the base class's complete button visible; getCompleteBt returns it later for the
        // save listener.
        setCompleteVisible(true);
        //加载布局成功后，再从传递过来的bundle中拿数据
        type = getIntent().getExtras().getString("update_type");
        //根据type值的改变来，设置标题
        setTitle("nick".equals(type) ? getResources().getString(R.string.title_update_nick) : getResources().getString(R.string.title_update_account));

        initView();
        // Runs before setListener so that filling the editor does not trigger the watcher and set
        // isModify.
        initData();
        setListener();
    }

    private void initView() {
        edName = (EditText) findViewById(R.id.modify_name_activity_ed_name);
        loadingDialog = new LoadingDialog(this);

    }

    private void initData() {
        String nick = UserBean.getInstance().getName();  //用户昵称
        // Trimmed, so the editor shows the login name without surrounding spaces.
        String accountName = UserBean.getInstance().getLoginName().trim();  //登录名
        if (type.equals("nick")) {
            edName.setText(StringUtils.isEmpty(nick) ? "" : nick);
            // Cursor goes to the end of the text, or to index 0 when there is no name.
            edName.setSelection(StringUtils.isEmpty(nick) ? 0 : nick.length());
        } else {
            edName.setText(StringUtils.isEmpty(accountName) ? "" : accountName);
            edName.setSelection(StringUtils.isEmpty(accountName) ? 0 : accountName.length());
        }
    }


    private void setListener() {

        //右上角的完成按钮点击事件处理
        getCompleteBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edName.getText().toString().trim();
                // Checked after trimming, so input such as three spaces is refused before any
                // request is made.
                if (TextUtils.isEmpty(content)) {  //内容为空
                    ToastUtils.showToast("修改内容不能为空！", ModifyNameActivity.this);
                    return;
                }
                if (isModify) {  //修改完成后，向服务器发出修改请求
                    // Stays disabled until a callback re-enables it, so repeated taps cannot send
                    // a second request while one is pending.
                    getCompleteBt().setEnabled(false);
                    modify(content);
                } else {
                    ModifyNameActivity.this.finish();
                }
            }
        });

        //监听输入内容修改
        edName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                isModify = true;
            }
        });

    }

    //修改服务器中的昵称或登录账号
    private void modify(final String content) {
        String path = "https://www.market.example/api/user/editUserInfo";
        loadingDialog.freedomShow();

        HashMap<String, String> params = new HashMap<>();
        //type为"nick"时修改昵称，参数为name；否则修改登录帐号，参数为loginName
        params.put(type.equals("nick") ? "name" : "loginName", content);
        params.put("sessionKey", UserBean.getInstance().getSessionKey());

        final GeneralProtocol protocol = new GeneralProtocol(this, path);

        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                // Re-enabled on every success callback, including empty or unparsable bodies, so
                // the user can retry.
                getCompleteBt().setEnabled(true);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // Same code scheme as the resume screen: 0 saves and closes, 1 shows msg,
                        // -1 or 2 forces relogin, and other codes do nothing.
                        if ("0".equals(code)) { //code=0 修改成功
                            ToastUtils.showToast(type.equals("nick") ? "修改昵称成功":"修改登录账号成功", ModifyNameActivity.this);
                            // Updates the cached field that matches the parameter key sent above,
                            // keeping UserBean in line with the server.
                            if (type.equals("nick")) {
                                UserBean.getInstance().setName(content);  //成功后修改个人资料的缓存数据
                            } else {
                                UserBean.getInstance().setLoginName(content);
                            }
                            ModifyNameActivity.this.finish();
                        } else if ("1".equals(code)) {//失败
                            ToastUtils.showToast(msg, ModifyNameActivity.this);
                        } else if ("-1".equals(code) || "2".equals(code)) {//重新登录
                            LoginUtils.clear();
                            protocol.relogin(msg);
                        }
                    } catch (JSONException e) {
                        // Covers bodies that are not JSON or that lack code or msg.
                        ToastUtils.showToast("修改失败", ModifyNameActivity.this);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                // Network failure leaves the typed text in place and restores the button for
                // another attempt.
                getCompleteBt().setEnabled(true);
                ToastUtils.showToast("修改失败", ModifyNameActivity.this);
            }
        });
    }


}
