/*
 * Registers a new account by phone number. The screen collects a phone number, an SMS validation
 * code, a password, an agreement checkbox and a province/city/region chain picked through
 * AreaSelectActivity, then posts the form to the register endpoint. Requesting a code starts a
 * background countdown thread whose messages drive a main-thread Handler, which keeps the request
 * button disabled and relabelled for about 60 seconds; the code in the server's reply is stored
 * and later compared by check(). register() shows a loading dialog, sends the DES-encrypted
 * password and routes the reply by its "code" field.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.utils.VerifyUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText edIdCode, edPassword, edUserPhone;
    private Button btnRegister, btnRequestIdCode;//请求验证码的button
    private TextView tvAgreement, tvCity, tvProvince, tvRegion;
    private CheckBox cbAgree;
    private ImageButton iBtnPwdView;

    /**
     * Created in initData during onCreate, so handleMessage runs on the main thread even though
     * updateButton posts from a worker thread; parseJsonFromServer also uses it to delay finish().
     */
    private Handler handler;
    /**
     * Validation code from the sendValidateCode reply; stays null until a reply parses, and while
     * it is null or empty check() skips the code comparison.
     */
    private String idCodeFormServer;
    private LoadingDialog loadingDialog;

    /**
     * Request codes tell onActivityResult which level of the area picker returned a result.
     */
    private static final int PROVINCE_REQUEST_CODE = 10010;
    private static final int CITY_REQUEST_CODE = 10011;
    private static final int REGION_REQUEST_CODE = 10100;
    /**
     * Zero means the level has not been picked yet; the three ids are sent joined by slashes, so
     * nothing picked gives "0/0/0".
     */
    private int provinceId = 0, cityId = 0, regionId = 0;

    private TextView txtBack;
    private RelativeLayout mRl;
    /**
     * True while the password is shown as plain text; flipped by each click on mRl.
     */
    private boolean isShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initView must run before setListener, because every listener set there dereferences the
        // views it finds.
        initView();
        initData();
        setListener();
    }

    private void initData() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) {
                    return;
                }
                // arg1 counts from 60 down to 0; only the last message (0) re-enables the button
                // and restores its label, while e.g. arg1 = 42 shows "42s" and keeps the button
                // disabled.
                if(msg.arg1 <= 0){
                    btnRequestIdCode.setText("发送手机\n验证码60s");
                    btnRequestIdCode.setEnabled(true);
                }else {
                    btnRequestIdCode.setEnabled(false);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(msg.arg1).append("s");
                    btnRequestIdCode.setText(buffer.toString());
                }
            }
        };

    }

    private void initView() {
        edIdCode = (EditText) findViewById(R.id.register_activity_ed_id_code);
        edPassword = (EditText) findViewById(R.id.register_activity_ed_password);
        edUserPhone = (EditText) findViewById(R.id.register_activity_ed_user_phone);
        btnRegister = (Button) findViewById(R.id.register_activity_btn_register);
        btnRequestIdCode = (Button) findViewById(R.id.register_activity_btn_request_id_code);
        tvAgreement = (TextView) findViewById(R.id.register_activity_txt_agreement);
        tvCity = (TextView) findViewById(R.id.register_activity_txt_city);
        tvProvince = (TextView) findViewById(R.id.register_activity_txt_province);
        tvRegion = (TextView) findViewById(R.id.register_activity_txt_region);
        cbAgree = (CheckBox) findViewById(R.id.register_activity_cb_agreement);
        iBtnPwdView = (ImageButton) findViewById(R.id.register_activity_txt_password_review);
        txtBack = (TextView) findViewById(R.id.register_activity_back);
        mRl = (RelativeLayout) findViewById(R.id.regist_rl_pwd);
        // One dialog is built here and reused by every register() call.
        loadingDialog = new LoadingDialog(RegisterActivity.this);
    }

    private void setListener() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先检测手机号码是否有效
                String userPhone = edUserPhone.getText().toString().trim();
                // Checks run in order and each failure toasts and returns before any request:
                // empty phone, phone format, password length, then check().
                if (TextUtils.isEmpty(userPhone)) {
                    ToastUtils.showToast("手机号码不能为空！",RegisterActivity.this);
                    return;
                }

                if (!VerifyUtils.isMobile(userPhone)) {
                    ToastUtils.showToast("手机号码格式错误",RegisterActivity.this);
                    return;
                }
                //获取验证码
                String idCode = edIdCode.getText().toString().trim();
                //获取密码
                String password = edPassword.getText().toString().trim();
                // Length is measured after trimming, and both ends are allowed: 5 characters are
                // rejected, while 6 and 20 pass.
                if (password.length() < 6 || password.length() > 20) {
                    ToastUtils.showToast("密码长度必须大于6位或者小于20位！",RegisterActivity.this);
                    return;
                }
                //检测checkBox是否打勾
                boolean isAgree = cbAgree.isChecked();
                // check() toasts its own message before returning false, so this branch only has
                // to stop.
                boolean goOn = check(userPhone, idCode, password, isAgree);
                if (goOn == false) {
                    return;
                }
                // Built from the picked ids, e.g. province 1 with no city or region picked gives
                // "1/0/0".
                String areaId = provinceId + "/" + cityId + "/" + regionId;
                //请求网络注册
                HashMap<String, String> params = new HashMap<String, String>();
                // The same phone number is sent as both the login name and the mobile.
                params.put("loginName", userPhone);
                params.put("mobile", userPhone);

                //密码加密
                String encryptedPassword;
                boolean wasException = false;
                try {
                    // If encryption throws, the flag makes the next branch toast and return, so no
                    // request is sent and the plain-password fallback never reaches params.
                    encryptedPassword = DesUtils.encrypt(password, "YOUR_DES_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                    encryptedPassword = password;
                    wasException = true;
                }
                if (!wasException) {
                    params.put("version", AppUtils.getVersion(MyApplication.getContext()));
                } else {
                    ToastUtils.showToast("注册失败",RegisterActivity.this);
                    return;
                }
                params.put("passWord", encryptedPassword);
                params.put("validateCode", idCode);
                params.put("areaId", areaId);

                StringBuffer buffer = new StringBuffer();
                buffer.append("https://www.shop.example").append("/api/user/register");
                String url = buffer.toString() ;
                // register() is asynchronous; this click handler returns right after starting the
                // request.
                register(params, url);

            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                startActivity(intent);
            }
        });
        btnRequestIdCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty, exactly 11-character number starts the countdown and the
                // request; any other length returns without a message.
                String userPhone = edUserPhone.getText().toString().trim();
                if(TextUtils.isEmpty(userPhone)){
                    toastShow("手机号不能为空");
                    return;
                }
                boolean isRightLength = false;
                if(userPhone.length() ==11){
                    isRightLength = true ;
                }
                if (userPhone == null || !isRightLength) {
                    return;
                }
                // The countdown starts before the request is sent and runs whatever the server
                // replies.
                updateButton();
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", userPhone);
                String url = "https://www.shop.example/api/user/sendValidateCode";
                requestValidateCode(params,url);

            }


        });
        tvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, AreaSelectActivity.class);
                // The province level is opened with type 0 and areaId 1; the city and region
                // levels pass the currently picked parent id, which is 0 while the parent is
                // unpicked.
                intent.putExtra("type", 0);
                intent.putExtra("areaId", 1);
                startActivityForResult(intent, PROVINCE_REQUEST_CODE);
            }
        });
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, AreaSelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("areaId", provinceId);
                startActivityForResult(intent, CITY_REQUEST_CODE);
            }
        });
        tvRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, AreaSelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("areaId", cityId);
                startActivityForResult(intent, REGION_REQUEST_CODE);
            }
        });
        // A view holds a single click listener, so this one replaces the agreement listener set
        // above and is the one that runs; it passes the protocol page address as the "path" extra.
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this,WebViewActivity.class);
                StringBuilder sb = new StringBuilder();
                sb.append("https://www.shop.example").append("/wap/viewProtocol");
                Log.d("protocol",sb.toString());
                intent.putExtra("path", sb.toString());
                startActivity(intent);
            }
        });
        // The whole password row toggles visibility, and the icon shows the new state.
        mRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    edPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    isShow = false;
                    iBtnPwdView.setBackgroundResource(R.mipmap.view_off);
                    edPassword.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // Moves the cursor back to the end of the text after the transformation is
                    // swapped.
                    edPassword.setSelection(edPassword.getText().length(), edPassword.getText().length());
                } else { // 设置密码为显示状态
                    edPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    isShow = true;
                    iBtnPwdView.setBackgroundResource(R.mipmap.view);
                    edPassword.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // Same cursor placement as in the hide branch, applied after switching to
                    // visible text.
                    edPassword.setSelection(edPassword.getText().length(), edPassword.getText().length());
                }

            }
        });
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 每次请求一次验证码60秒内不允许再次请求
     */
    private void updateButton() {
        // Sends 61 messages, one per second, from 60 down to 0, so the button stays disabled for
        // about a minute; the thread runs to the end on its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 60;
                while (count >= 0) {
                    Message msg = Message.obtain();
                    msg.arg1 = count;
                    handler.sendMessage(msg);
                    count--;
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
     * 请求服务器的验证码
     */
    private void requestValidateCode(HashMap<String, String> params, String url) {
        // Null guards; the click handler always passes non-null values.
        if (params == null || url == null) {
            return;
        }
        GeneralProtocol protocol = new GeneralProtocol(this, url);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String res) {
                // Expects a reply shaped like {"item":{"validateCode":...}}; an empty reply or a
                // parse failure leaves idCodeFormServer unchanged, and a network failure is only
                // logged while the countdown carries on.
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject reply = new JSONObject(res);
                        JSONObject itemObj = reply.getJSONObject("item");
                        idCodeFormServer = itemObj.getString("validateCode");
                        LogUtils.d("ValidateCode", "received");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFails(IOException e) {
                LogUtils.d(e.getMessage());
            }
        });
    }


    /**
     * 注册用的网络请求
     */
    private void register(HashMap<String, String> params, String url) {

        // Shown before the request, and both callbacks dismiss it at the end, so the dialog closes
        // on every reply and on every failure.
        loadingDialog.freedomShow();
        GeneralProtocol protocol = new GeneralProtocol(this, url);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject reply = new JSONObject(res);
                        String sCode = reply.getString("code");
                        // "0" hands the reply to parseJsonFromServer, "1" shows the server's
                        // message, and "-1" clears login state and restarts MainActivity as a new,
                        // cleared task; any other code only closes the dialog.
                        if ("0".equals(sCode)) {
                            parseJsonFromServer(reply);
                        } else if ("1".equals(sCode)) {
                            String sMsg = reply.getString("msg");
                            ToastUtils.showToast(sMsg,RegisterActivity.this);
                        } else if ("-1".equals(sCode)) {
                            LoginUtils.clear();
                            Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast("解析出错啦！",RegisterActivity.this);
                        loadingDialog.dismiss();
                    }
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFails(IOException e) {
                LogUtils.d("error", e.getMessage());
                ToastUtils.showToast("注册失败",RegisterActivity.this);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Re-reads "code" and, on "0", copies item.loginName and item.mobile into the UserBean
     * singleton, then closes the screen.
     */
    private void parseJsonFromServer(JSONObject reply) {
        if (reply == null) {
            return;
        }
        LogUtils.d("regiseter", reply.toString());
        try {
            String stateCode = reply.getString("code");
            //请求成功
            if ("0".equals(stateCode)) {
                JSONObject itemObj = reply.getJSONObject("item");
                String loginName = itemObj.getString("loginName");
                String mobile = itemObj.getString("mobile");

                UserBean bean = UserBean.getInstance();
                bean.setMobile(mobile);
                bean.setName(loginName);
                toastShow("注册成功");
                // finish() runs one second later on the main thread through the same handler the
                // countdown uses.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
            } else if ("1".equals(stateCode)) {
                String sMsg = reply.getString("msg");
                toastShow(sMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 进行注册前的一些判断
     */
    private boolean check(String userPhone, String idCode, String password, boolean isAgree) {
        // Returns true only when no branch toasts. Because callers pass trimmed strings, the code
        // comparison and the agreement box are the checks that decide in practice: with "1234"
        // stored, input "1243" toasts and fails, while with no stored code any input passes.
        boolean isFine = false;
        if (userPhone == null) {
            toastShow("手机号不能为空");
        } else if (idCode == null) {
            toastShow("验证码不能为空");
        } else if (!TextUtils.isEmpty(idCodeFormServer) && !idCode.equals(idCodeFormServer)) {
            toastShow("验证码不正确");
        } else if (password == null) {
            toastShow("密码不能为空");
        } else if (!isAgree) {
            toastShow("不同意协议不能注册");
        } else {
            isFine = true;
        }
        return isFine;
    }

    /**
     * Null content shows nothing.
     */
    private void toastShow(String content) {
        if (content != null) {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, and a result with an empty "name" is ignored;
        // "areaId" defaults to 0 when missing.
        if (requestCode == PROVINCE_REQUEST_CODE && resultCode == RESULT_OK) {
            String area = data.getStringExtra("name");
            int id = data.getIntExtra("areaId", 0);
            if (!TextUtils.isEmpty(area)) {
                provinceId = id;
                // Picking a province clears the lower levels, so e.g. a new province 5 after city
                // 12 sends "5/0/0" until a city is picked again.
                cityId = 0;
                regionId = 0;
                Log.d("area", area + "--->" + provinceId);
                tvProvince.setText(area);
                tvCity.setText("全部");
                tvRegion.setText("不限");
            }
        } else if (requestCode == CITY_REQUEST_CODE && resultCode == RESULT_OK) {
            String area = data.getStringExtra("name");
            int id = data.getIntExtra("areaId", 0);
            if (!TextUtils.isEmpty(area)) {
                cityId = id;
                // A new city clears only the region, keeping the province.
                regionId = 0;
                LogUtils.d("area", area + "--->" + cityId);
                tvCity.setText(area);
                tvRegion.setText("不限");
            }
        } else if (requestCode == REGION_REQUEST_CODE && resultCode == RESULT_OK) {
            String area = data.getStringExtra("name");
            int id = data.getIntExtra("areaId", 0);
            if (!TextUtils.isEmpty(area)) {
                // The region is the lowest level, so nothing else is reset.
                regionId = id;
                LogUtils.d("area", area + "--->" + regionId);
                tvRegion.setText(area);
            }
        }
    }

}
