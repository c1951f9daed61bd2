/*
 * Loads one contact's details by the ids passed in, fills an edit form with them, and sends the
 * edited values back as an update. The base controller's hooks divide the work: initSuccessView
 * finds the form views, loadPagerData fetches the detail into detailBean, bindDataToSuccessView
 * copies its fields into the inputs, and initEvent wires cancel and save. Save first checks that
 * name and mobile are filled. reportServer then builds a parameter map from the inputs plus the
 * customer id and ids kept from the loaded detail, and posts it on a background task. A successful
 * answer closes the activity; otherwise the save button is enabled again.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.beans.ContactDetailBean;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.ContactDetailProtocol;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.util.HashMap;

public class EditContactController extends BaseController {


    /**
     * Identifier of the contact being edited; it is sent both with the detail request and with the
     * update.
     */
    private String ids;
    private EditText edName;
    private ContactDetailProtocol detailProtocol;
    /**
     * Result of loadPagerData. bindDataToSuccessView reads its item and reportServer takes the
     * customer id from it, so both depend on a successful load having happened first.
     */
    private ContactDetailBean detailBean;
    private EditText edDuties;
    private EditText edCall;
    private EditText edPhone;
    private EditText edEmail;
    private EditText edAddress;
    private TextView txtSave;
    private TextView txtCancel;
    private RadioGroup rgDecide;
    private EditText edCompany;
    /**
     * Shown in onPreExecute of the update task and dismissed in its onPostExecute.
     */
    private LoadingDialog loadingDialog;

    public EditContactController(Context context, String ids) {
        super(context);
        this.ids = ids;
        this.detailProtocol = new ContactDetailProtocol(context);
    }


    @Override
    public View initSuccessView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.activity_edit_contact, null, false);

        txtSave = (TextView) inflate.findViewById(R.id.activity_edit_contact_txt_save);
        txtCancel = (TextView) inflate.findViewById(R.id.activity_edit_contact_txt_cancel);
        edName = (EditText) inflate.findViewById(R.id.activity_edit_contact_ed_name);
        edDuties = (EditText) inflate.findViewById(R.id.activity_edit_contact_ed_duties);
        edCall = (EditText) inflate.findViewById(R.id.activity_edit_contact_ed_call);
        edPhone = (EditText) inflate.findViewById(R.id.activity_edit_contact_ed_phone);
        edEmail = (EditText) inflate.findViewById(R.id.activity_edit_contact_ed_email);
        edAddress = (EditText) inflate.findViewById(R.id.activity_edit_contact_ed_address);
        rgDecide = (RadioGroup) inflate.findViewById(R.id.activity_edit_contact_rg_decide);

        loadingDialog = new LoadingDialog(mContext);

        return inflate;
    }

    @Override
    public int loadPagerData() {

        // The detail request carries only the contact ids and the current user's session key.
        HashMap<String, String> map = new HashMap<>();
        map.put("ids", ids);
        map.put("sessionKey", UserBean.getInstance().getSessionKey());
        try {
            detailBean = detailProtocol.loadDataFromNetWork(map);
            // Success needs both a bean and its item; a bean without an item counts as empty, and
            // any exception thrown by the request counts as failed.
            if (detailBean != null && detailBean.getItem() != null) {
                return STATE_PAGER_LOAD_SUCCESS;
            } else {
                return STATE_PAGER_LOAD_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }

    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();

        // Each field is read from the item, which loadPagerData required to be present before
        // reporting success. Empty values are skipped, so that input keeps whatever it already
        // shows.
        if (detailBean != null) {
            String userName = detailBean.getItem().getUserName();
            if (!TextUtils.isEmpty(userName)) {
                edName.setText(userName);
            }

            String mobile = detailBean.getItem().getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                edPhone.setText(mobile);
            }
            String userPosition = detailBean.getItem().getUserPosition();
            if (!TextUtils.isEmpty(userPosition)) {
                edDuties.setText(userPosition);
            }
            String email = detailBean.getItem().getEmail();
            if (!TextUtils.isEmpty(email)) {
                edEmail.setText(email);
            }
            String address = detailBean.getItem().getAddress();
            if (!TextUtils.isEmpty(address)) {
                edAddress.setText(address);
            }
            String telphone = detailBean.getItem().getTelphone();
            if (!TextUtils.isEmpty(telphone)) {
                edCall.setText(telphone);
            }
            String customerName = detailBean.getItem().getCustomerName();
            // edCompany is not bound to any view in this layout
            if (!TextUtils.isEmpty(customerName) && edCompany != null) {
                edCompany.setText(customerName);
            }
            String isdesign = detailBean.getItem().getIsdesign();
            // Only the exact string "1" selects yes; any other value, including null or empty,
            // selects no, so one of the two buttons is checked after binding.
            if ("1".equals(isdesign)) {
                rgDecide.check(R.id.yes);
            } else {
                rgDecide.check(R.id.no);
            }
        }

    }

    @Override
    public void initEvent() {
        super.initEvent();
        // Cancel closes the hosting activity without saving; the cast needs mContext to be an
        // Activity.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name is checked before mobile; the first empty one receives focus and an error
                // message, and no request is sent.
                String name = edName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    edName.requestFocus();
                    edName.setError("姓名不能为空！");
                } else {
                    String mobile = edPhone.getText().toString();
                    if (TextUtils.isEmpty(mobile))
                    {
                        edPhone.requestFocus();
                        edPhone.setError("手机号不能为空");
                    } else {
                        // Disabled before the request so repeated taps cannot send duplicate
                        // updates. It is enabled again when the update does not succeed.
                        txtSave.setEnabled(false);
                        //上传数据到服务器
                        reportServer();

                    }
                }
            }
        });
    }

    /**
     * Maps the checked radio button to the value sent to the server: yes gives "1", no gives "0",
     * and with neither checked the result stays an empty string.
     */
    private String getDecide() {
        String isdesign = "";
        int id = rgDecide.getCheckedRadioButtonId();
        switch (id) {
            case R.id.yes:
                isdesign = "1";
                break;
            case R.id.no:
                isdesign = "0";
                break;
        }
        return isdesign;
    }

    private void reportServer() {

        // Every text field is trimmed before sending, and empty inputs are still sent as empty
        // strings rather than left out. The customer id comes from the loaded detail, not from the
        // form.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionKey", UserBean.getInstance().getSessionKey());
        map.put("userName", edName.getText().toString().trim());
        map.put("userPosition", edDuties.getText().toString().trim());
        map.put("customerId", detailBean.getItem().getCustomerId());
        map.put("mobile", edPhone.getText().toString().trim());
        map.put("telphone", edCall.getText().toString().trim());
        map.put("email", edEmail.getText().toString().trim());
        map.put("address", edAddress.getText().toString().trim());
        map.put("isdesign", getDecide());
        map.put("ids", ids);

        // The request runs off the main thread, while onPreExecute and onPostExecute run on the
        // main thread, so the dialog and the save button are only touched there.
        new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.freedomShow();
            }

            @Override
            protected ReportResultBean doInBackground(HashMap<String, String>... params) {
                // A new protocol instance is created and pointed at the contact update endpoint
                // for each save.
                ReportServerProtocol protocol = new ReportServerProtocol(mContext);
                protocol.setUrl("https://www.sample-shop.example/api/customer/updateContact");
                ReportResultBean resultBean = null;
                // Any exception is printed and leaves the result null, which onPostExecute handles
                // as a failure.
                try {
                    resultBean = protocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultBean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);
                loadingDialog.dismiss();
                // A null result means the request threw or the server answered a code other than
                // "0"; the user is told and may save again.
                if (reportResultBean != null) {
                    // Code "0" is success: a toast is shown and the activity closes. Any other
                    // code re-enables save and shows the message returned by the server.
                    if ("0".equals(reportResultBean.getCode())) {
                        ToastUtils.showToast("修改成功！", mContext);
                        ((Activity)mContext).finish();
                    } else {
                        txtSave.setEnabled(true);
                        ToastUtils.showToast(reportResultBean.getMsg(), mContext);
                    }
                } else {
                    txtSave.setEnabled(true);
                    ToastUtils.showToast("修改失败！", mContext);
                }
            }
        }.execute(map);
    }

}
