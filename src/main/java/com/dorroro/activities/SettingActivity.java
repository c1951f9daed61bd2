/*
 * Settings screen with a push toggle, a version check, logout, and links to the about, help,
 * password and phone screens. onCreate binds views, sets the version label and the new-version
 * badge from the "isNewVersion" extra, then wires the listeners. onResume restores the push switch
 * from the "isReceiverPush" preference, allows a new version check and shows the user's phone
 * number. Logout posts the session key to the server. On success it clears login data and push
 * registration and restarts at LoginActivity in a fresh task.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.services.CheckVersionService;
import com.dorroro.utils.AppUtils;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

/**
 *
 * @ClassName: SettingActivity
 * @Description:系统设置
 */
public class SettingActivity extends BaseActivity {
    private TextView txtBack;
    private TextView txtCurrentVersion;
    private Button btnExit;
    private ImageView imgMsgSwitch;
    private LinearLayout lineAbout;
    private LinearLayout lineCurrentVersion;
    private LinearLayout lineCheckVersion;
    private ImageView newVersion;
    private LoadingDialog loadingDialog;
    /**
     * Blocks repeated version checks; onResume resets it to false, so each visit to the screen can
     * start one check.
     */
    private boolean checkVersion;
    private LinearLayout mLay_phone, mLay_pwd, mLay_help;
    private TextView mTv_number;
    /**
     * Mirrors the push switch; defaults to true and is reloaded from preferences on each resume.
     */
    private boolean isReceive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 根据用户收到信息之前的状态来判断是否继续显示收到信息
        isReceive = SharePrefUtil.readBoolean(this, "isReceiverPush", true);
        if (isReceive) {
            imgMsgSwitch.setImageResource(R.mipmap.switch_on);
        } else {
            imgMsgSwitch.setImageResource(R.mipmap.switch_off);
        }
        checkVersion = false;
        String phone = UserBean.getInstance().getMobile();
        // Skips an empty value and the literal text "null"; in those cases the label keeps
        // whatever text it already has.
        if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
            mTv_number.setText(phone);
        }
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.setting_activity_txt_back);
        txtCurrentVersion = (TextView) findViewById(R.id.setting_activity_txt_current_version);
        btnExit = (Button) findViewById(R.id.setting_activity_btn_exit);
        imgMsgSwitch = (ImageView) findViewById(R.id.setting_activity_img_msg_witch);
        lineAbout = (LinearLayout) findViewById(R.id.setting_activity_line_about);
        lineCurrentVersion = (LinearLayout) findViewById(R.id.setting_activity_line_current_version);
        lineCheckVersion = (LinearLayout) findViewById(R.id.setting_activity_line_check_version);
        newVersion = (ImageView) findViewById(R.id.setting_activity_line_new_version_logo);
        mLay_help = (LinearLayout) findViewById(R.id.setting_ll_help);
        mLay_pwd = (LinearLayout) findViewById(R.id.setting_ll_pwd);
        mLay_phone = (LinearLayout) findViewById(R.id.setting_ll_phone);
        mTv_number = (TextView) findViewById(R.id.setting_tv_number);
        loadingDialog = new LoadingDialog(this);
    }

    private void initData() {
        txtCurrentVersion.setText("V" + AppUtils.getVersion(this));
        boolean isNewVersion = getIntent().getBooleanExtra("isNewVersion", false);
        // The badge is shown only when the caller passed isNewVersion true.
        newVersion.setVisibility(isNewVersion ? View.VISIBLE : View.GONE);
    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgMsgSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isReceive = !isReceive;
                // Turning the switch on only changes the icon and the stored flag. Turning it off
                // also unregisters the device from XG push, and the callbacks record
                // isRegisterPush as false on success or true on failure. The isReceiverPush
                // preference is written right after this branch, before the unregister result
                // arrives.
                if (isReceive) {
                    imgMsgSwitch.setImageResource(R.mipmap.switch_on);
                } else {
                    imgMsgSwitch.setImageResource(R.mipmap.switch_off);
                    //反注册信鸽
                    XGPushManager.unregisterPush(SettingActivity.this, new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object o, int i) {
                            LogUtils.d("反注册成功...");
                            SharePrefUtil.writeBoolean(SettingActivity.this, "isRegisterPush", false);
                        }

                        @Override
                        public void onFail(Object o, int i, String s) {
                            LogUtils.d("反注册失败...");
                            SharePrefUtil.writeBoolean(SettingActivity.this, "isRegisterPush", true);
                        }
                    });
                }
                // 保存信息的收发状态
                SharePrefUtil.writeBoolean(SettingActivity.this, "isReceiverPush", isReceive);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps cannot send more logout
                // requests; the response handling enables it again when logout does not complete.
                if (LoginUtils.isLogin()) {
                    btnExit.setEnabled(false);
                    logout();
                } else {
                    ToastUtils.showToast("您目前为未登录！", SettingActivity.this);
                }
            }
        });

        lineAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        lineCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts CheckVersionService with "isNotify" true at most once until the next
                // onResume.
                if (!checkVersion) {
                    Intent intent = new Intent(SettingActivity.this, CheckVersionService.class);
                    intent.putExtra("isNotify", true);
                    startService(intent);
                    checkVersion = true;
                }
            }
        });

        mLay_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, HelpCenterActivity.class);
                startActivity(intent);
            }
        });

        mLay_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PasswordSetActivity.class);
                startActivity(intent);
            }
        });

        mLay_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ModifyPhoneNumberActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends an asynchronous POST carrying the session key while the loading dialog is shown. The
     * response comes to the callbacks: code "0" logs out, "-1" hands the message to the protocol's
     * relogin, any other code re-enables the button, an unparsable response re-enables it with a
     * failure toast, and a network error dismisses the dialog, re-enables the button and shows a
     * busy message.
     */
    private void logout() {
        loadingDialog.freedomShow();
        btnExit.setEnabled(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        final ReportServerProtocol protocol = new ReportServerProtocol(this);
        protocol.setUrl("https://www.market.example/api/user/logout");
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                loadingDialog.dismiss();
                // A null bean means the response could not be turned into a result, which is
                // handled in the else branch below.
                ReportResultBean resultBean = protocol.processJson(jsonString);
                if (resultBean != null) {
                    ToastUtils.showToast(resultBean.getMsg(), SettingActivity.this);
                    // On "0" the local login state, stored session key and push registration are
                    // cleared before the login screen opens.
                    if (resultBean.getCode().equals("0")) {
                        LoginUtils.clear();
                        SharePrefUtil.write(SettingActivity.this, "sessionKey", "");
                        XGPushManager.unregisterPush(SettingActivity.this);
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        // CLEAR_TASK combined with NEW_TASK starts LoginActivity in a fresh task
                        // and removes every existing activity, so Back cannot return to logged-in
                        // screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else if (resultBean.getCode().equals("-1")) {
                        // The button stays disabled on this path; relogin takes over with the
                        // server's message.
                        protocol.relogin(resultBean.getMsg());
                    } else {
                        btnExit.setEnabled(true);
                    }
                } else {
                    btnExit.setEnabled(true);
                    ToastUtils.showToast("注销失败！", SettingActivity.this);
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                btnExit.setEnabled(true);
                ToastUtils.showToast("服务器繁忙，注销失败！", SettingActivity.this);
            }
        });
    }
}
