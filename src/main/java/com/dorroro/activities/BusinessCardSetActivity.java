/*
 * Edits the user's business card, made up of name, team or organization name and contact phone,
 * prefilled from UserBean. The title-bar complete button runs onClick. It requires all three
 * trimmed fields and a phone accepted by isMobileNum, then disables the button and posts the
 * values to editUserCardInfo. On code 0 the values are copied into UserBean and the screen closes;
 * code 1 shows the server message; -1 or 2 clear the login and relogin.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改电子名片的activity
 */
public class BusinessCardSetActivity extends BaseUI implements View.OnClickListener {

    private EditText mEt_name;
    private EditText mEt_team;
    private EditText mEt_phone;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        initView();
        initData();
        setTitle(getResources().getString(R.string.title_set_card));
        setCompleteVisible(true);
        getCompleteBt().setOnClickListener(this);
    }

    private void initView() {
        mEt_name = (EditText) $(R.id.card_et_name);
        mEt_team = (EditText) $(R.id.card_et_team);
        mEt_phone = (EditText) $(R.id.card_et_phone);
        mLoadingDialog = new LoadingDialog(this);
    }

    private void initData() {
        UserBean entity = UserBean.getInstance();
        String name = entity.getRealName();
        String orgName = entity.getOrgName();
        String contractTel = entity.getContractTel();
        mEt_name.setText(StringUtils.isEmpty(name)?"":name);
        // Puts the cursor after any prefilled text; an empty value leaves it at 0.
        mEt_name.setSelection(StringUtils.isEmpty(name)?0:name.length());
        mEt_team.setText(StringUtils.isEmpty(orgName)?"":orgName);
        mEt_team.setSelection(StringUtils.isEmpty(orgName)?0:orgName.length());
        mEt_phone.setText(StringUtils.isEmpty(contractTel)?"":contractTel);
        mEt_phone.setSelection(StringUtils.isEmpty(contractTel)?0:contractTel.length());
    }

    @Override
    public void onClick(View v) {
        final String name = mEt_name.getText().toString().trim();
        final String team = mEt_team.getText().toString().trim();
        final String phone = mEt_phone.getText().toString().trim();

        // Trimming first means fields holding only spaces count as empty and get the
        // incomplete-card toast.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(team) && !TextUtils.isEmpty(phone)) {
            if(!isMobileNum(phone)){
                ToastUtils.showToast("手机号码不规范,请重先填写",this);
                return;
            }
            // Disabling the button keeps a second tap from sending another request while one is in
            // flight. Each callback turns it back on.
            getCompleteBt().setEnabled(false);
            reportToServer(name, team, phone);
            
        }else
            ToastUtils.showToast("名片信息不完整",this);
    }

    private void reportToServer(final String name, final String team, final String phone) {
    	mLoadingDialog.freedomShow();
        String path = "https://www.shop.example/api/user/editUserCardInfo";
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("realName",name);
        params.put("orgName",team);
        params.put("contractTel",phone);
        params.put("sessionKey",UserBean.getInstance().getSessionKey());
        final GeneralProtocol protocol = new GeneralProtocol(this,path);
        protocol.executeAsyncNetworkToJson(params, "post",new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
            	// The dialog is dismissed and the button re-enabled before parsing, so a bad
            	// response still leaves the screen usable.
            	mLoadingDialog.dismiss();
            	 getCompleteBt().setEnabled(true);
                boolean empty = TextUtils.isEmpty(jsonString);
                if (!empty) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        String code = object.getString("code");
                        String msg = object.getString("msg");
                        // Code "0" is success, "1" carries a message to show to the user, and "-1"
                        // or "2" mean the session is no longer valid.
                        if ("0".equals(code)) {
                            ToastUtils.showToast("修改成功",BusinessCardSetActivity.this);
                            UserBean bean = UserBean.getInstance();
                            // The final parameters are the exact values that were sent, so
                            // UserBean ends up matching the server.
                            bean.setRealName(name);
                            bean.setOrgName(team);
                            bean.setContractTel(phone);
                            BusinessCardSetActivity.this.finish();
                        }else if ("1".equals(code)) {
                            ToastUtils.showToast(msg, BusinessCardSetActivity.this);
                        } else if ("-1".equals(code) || "2".equals(code)) {
                            LoginUtils.clear();
                            protocol.relogin(msg);
                        }
                    }catch (JSONException e) {
                    	 ToastUtils.showToast("修改失败",BusinessCardSetActivity.this);
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFails(IOException e) {
            	mLoadingDialog.dismiss();
                getCompleteBt().setEnabled(true);
                ToastUtils.showToast("修改失败",BusinessCardSetActivity.this);
            }
        });
    }

    /**
     * 判断手机号码是否合法
     *
     * @param mobiles
     * @return true为合法，false为非法
     */
    public boolean isMobileNum(String mobiles) {
        // Accepts exactly 11 digits: a three-digit prefix followed by eight digits. Allowed
        // prefixes are 13 with any digit, 15 with any digit except 4 (the class also excludes a
        // comma and non-digits), and 18 with 0 or 5 to 9. For example 13812345678 matches, while
        // 15412345678 and 18112345678 do not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

}
