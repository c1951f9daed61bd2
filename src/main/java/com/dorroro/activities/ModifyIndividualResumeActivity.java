/*
 * Lets the user edit the personal resume text and save it to the server. onCreate loads the
 * layout, then initData fills the editor from the remark cached in UserBean, and only then does
 * setListener attach the text watcher, so the prefilled text is not counted as an edit. Pressing
 * complete either closes the screen when nothing was typed, or posts the trimmed text with the
 * session key through GeneralProtocol. The callback updates the cached remark and closes the
 * screen only when the server answers code 0.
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

/*
 * 修改个人简历
 *
 * */

public class ModifyIndividualResumeActivity extends BaseActivity {

    private TextView txtBack;  //返回上一个界面的按钮
    private TextView txtComplete;  //修改完成的按钮
    private EditText edIndividualResume;  //个人简历信息
    private LoadingDialog mLoadingDialog;
    /**
     * Set by the text watcher on any edit, even typing the original text back, and never reset, so
     * once true every press of complete sends a request.
     */
    private boolean isModify;  //是否修改了个人简历

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_individual_resume);

        // initData must run before setListener, otherwise setText would fire afterTextChanged and
        // mark the unchanged remark as modified.
        initView();
        initData();
        setListener();
    }


    private void initData(){
        String remark = UserBean.getInstance().getRemark();  //个人简历信息
        if(!StringUtils.isEmpty(remark)){
            edIndividualResume.setText(remark);
            // Puts the cursor after the last character, e.g. a 12-character remark gives selection
            // index 12.
            edIndividualResume.setSelection(remark.length());
        }

    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.modify_individual_activity_txt_back);
        txtComplete = (TextView) findViewById(R.id.modify_individual_activity_txt_complete);
        edIndividualResume = (EditText) findViewById(R.id.modify_individual_activity_ed_individual_resume);
        mLoadingDialog = new LoadingDialog(this);
    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isModify){  //修改完成后，向服务器发出修改数据请求
                    String content = edIndividualResume.getText().toString().trim();
                    // The trimmed text may be empty; no empty check is made, so an empty remark is
                    // sent as it is.
                    modify(content);
                }else {
                    finish();
                }
            }
        });

        edIndividualResume.addTextChangedListener(new TextWatcher() {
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

    //修改服务器中的个人简历
    private void modify(final String content) {
        // Stays visible until one of the two callbacks dismisses it.
        mLoadingDialog.freedomShow();

        final String path = "https://www.market.example/api/user/editUserInfo";

        HashMap<String, String> params = new HashMap<>();
        params.put("remark", content);
        params.put("sessionKey", UserBean.getInstance().getSessionKey());

        final GeneralProtocol protocol = new GeneralProtocol(this, path);

        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                mLoadingDialog.dismiss();
                // An empty response only dismisses the dialog: no toast is shown and the screen
                // stays open.
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // Codes are compared as strings: 0 is success, 1 shows the server message,
                        // -1 or 2 clears the login state and hands msg to relogin, and any other
                        // code is ignored without feedback.
                        if("0".equals(code)){
                            //code=0 修改成功
                            toastShow("修改成功");
                            //成功后修改个人资料的缓存数据
                            UserBean.getInstance().setRemark(content);
                            finish();
                        }else if("1".equals(code)) {
                            //失败
                            toastShow(msg);
                        }else if("-1".equals(code) || "2".equals(code)){
                            //重新登录
                            LoginUtils.clear();
                            protocol.relogin(msg);
                        }
                    } catch (JSONException e) {
                        toastShow("修改失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFails(IOException e) {
                // On a network failure the screen stays open with the typed text, so the user can
                // press complete again.
                mLoadingDialog.dismiss();
                toastShow("修改失败");
            }
        });
    }

    private void toastShow(String s){
        Toast.makeText(this,s, Toast.LENGTH_SHORT).show();
    }
}
