/*
 * Collects a new contact's details in a form, checks the required fields, and posts them with the
 * session key to a save-contact endpoint from a background task. The controller is tied to its
 * hosting AddContactActivity. After a successful save, that activity's start type decides which
 * result is set before the screen closes. The save button is disabled while a request is pending
 * and enabled again whenever the save does not succeed, so repeated taps do not send the form
 * twice.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.AddContactActivity;
import com.dorroro.activities.CustomerManagerActivity;
import com.dorroro.activities.SelectContactActivity;
import com.dorroro.base.BaseController;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.util.HashMap;

public class AddContactController extends BaseController {
    private TextView txtSave;
    private TextView txtCancel;
    private EditText edName;
    private EditText edDuties;
    private EditText edCall;
    private EditText edPhone;
    private EditText edEmail;
    private EditText edAddress;
    private RadioGroup rgDecide;
    private LoadingDialog loadingDialog;
    /**
     * The hosting activity. After a successful save it is asked for its start type and then
     * finished.
     */
    private AddContactActivity attraActivity;

    public AddContactController(Context context) {
        super(context);
        // Because of this cast, the controller can only be built with an AddContactActivity as its
        // context; any other context throws ClassCastException.
        attraActivity = (AddContactActivity) context;
    }

    @Override
    public View initSuccessView() {
        View view = mLayoutInflater.inflate(R.layout.activity_add_contact,null,false);
        txtSave = (TextView)view.findViewById(R.id.activity_add_contact_txt_save);
        txtCancel = (TextView)view.findViewById(R.id.activity_add_contact_txt_cancel);

        edName = (EditText)view.findViewById(R.id.activity_add_contact_ed_name);
        edDuties = (EditText)view.findViewById(R.id.activity_add_contact_ed_duties);
        edCall = (EditText)view.findViewById(R.id.activity_add_contact_ed_call);
        edPhone = (EditText)view.findViewById(R.id.activity_add_contact_ed_phone);
        edEmail = (EditText)view.findViewById(R.id.activity_add_contact_ed_email);
        edAddress = (EditText)view.findViewById(R.id.activity_add_contact_ed_address);

        rgDecide = (RadioGroup)view.findViewById(R.id.activity_add_contact_rg_decide);

        loadingDialog = new LoadingDialog(mContext);
        return view;
    }

    @Override
    public int loadPagerData() {
        // An empty form needs no fetched data, so the success state is returned at once.
        return STATE_PAGER_LOAD_SUCCESS;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
    }

    @Override
    public void initEvent() {
        super.initEvent();

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in the order name, mobile, mobile length, address. The first failure
                // focuses that field, shows an error on it and stops, so only one error appears
                // per tap. Position, telephone and email are optional.
                String name = edName.getText().toString();
                if(TextUtils.isEmpty(name)){
                    edName.requestFocus();
                    edName.setError("姓名不能为空！");
                    return;
                }
                String mobile = edPhone.getText().toString();
                if(TextUtils.isEmpty(mobile)){
                    edPhone.requestFocus();
                    edPhone.setError("手机号不能为空");
                    return;
                }
                // Only the length is checked, on the untrimmed text: a mobile entry passes when it
                // has exactly 11 characters, so a 10-digit entry fails and surrounding spaces
                // count toward the 11.
                if(mobile.length() !=11){
                    edPhone.requestFocus();
                    edPhone.setError("手机号不合法！");
                    return;
                }
                String address = edAddress.getText().toString();
                if(TextUtils.isEmpty(address)){
                    edAddress.requestFocus();
                    edAddress.setError("地址不能为空！");
                    return;
                }

                // Disabled before the request, so further taps are ignored until onPostExecute
                // re-enables it on a failed save.
                txtSave.setEnabled(false);
                reportServer();
            }
        });
    }

    /**
     * Maps the checked radio button to the isdesign value: yes gives "1" and no gives "0". With
     * nothing checked the id matches neither case, so an empty string is sent.
     */
    private String getDecide(){
        String decide = "";
        int id = rgDecide.getCheckedRadioButtonId();
        switch (id){
            case R.id.yes:
                decide = "1";
                break;
            case R.id.no:
                decide = "0";
                break;
        }
        return decide;
    }

    private void reportServer() {

        HashMap<String, String> param = new HashMap<>();
        // The session key is read from the shared UserBean singleton at send time.
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        param.put("userName", edName.getText().toString().trim());
        param.put("userPosition", edDuties.getText().toString().trim());
        param.put("mobile", edPhone.getText().toString().trim());//联系人的电话
        param.put("telphone", edCall.getText().toString().trim());
        param.put("email", edEmail.getText().toString().trim());
        param.put("address", edAddress.getText().toString().trim());
        param.put("isdesign", getDecide());//是否是决策者


        new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before the background work starts, and dismissed in
                // onPostExecute whatever the outcome.
                loadingDialog.freedomShow();
            }

            @Override
            protected ReportResultBean doInBackground(HashMap<String, String>... params) {
                ReportResultBean bean = null;
                ReportServerProtocol protocol = new ReportServerProtocol(mContext);

                String path = "https://www.shop.example/api/customer/saveContact";
                protocol.setUrl(path);
                try {
                    // Any exception leaves bean null, which onPostExecute treats as a failed save.
                    bean = protocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(10);
                }

                return bean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);

                loadingDialog.dismiss();
                if (reportResultBean != null) {
                    // Only a response code of "0" counts as success. Any other code re-enables
                    // save and shows the server's message.
                    if ("0".equals(reportResultBean.getCode())) {
                        ToastUtils.showToast("添加成功！", mContext);
                        if(attraActivity != null){
                            int startType = attraActivity.getStartType();
                            // Start type 1 returns RESULT_OK with an intent naming
                            // SelectContactActivity, and type 2 with one naming
                            // CustomerManagerActivity. Any other value finishes the activity
                            // without setting a result.
                            switch (startType){
                                case 1:
                                    attraActivity.setResult(Activity.RESULT_OK,new Intent(attraActivity,SelectContactActivity.class));
                                    break;

                                case 2:
                                    attraActivity.setResult(Activity.RESULT_OK,new Intent(attraActivity,CustomerManagerActivity.class));
                                    break;

                                default:
                                    break;
                            }
                            attraActivity.finish();
                        }
                    } else {
                        if(txtSave != null){
                            txtSave.setEnabled(true);
                        }
                        ToastUtils.showToast(reportResultBean.getMsg(), mContext);
                    }
                }else{
                    if(txtSave != null){
                        txtSave.setEnabled(true);
                    }
                }
            }

        }.execute(param);

    }
}
