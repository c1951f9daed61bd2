/*
 * Shows one contact's details and lets the user delete that contact. loadPagerData fetches the
 * contact by id and session key into detailBean. bindDataToSuccessView then copies its fields into
 * the text views, and initEvent wires the delete button to a background delete request. The view
 * fields are assigned only in initSuccessView, so binding and initEvent depend on it having run
 * first.
 */
package com.dorroro.beans;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.protocal.ContactDetailProtocol;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.util.HashMap;

public class ContactDetailController extends BaseController {

    private ContactDetailProtocol protocol;
    private String ids;
    /**
     * Last loaded contact; set by loadPagerData and read by the binding code and the delete click
     * handler.
     */
    private ContactDetailBean detailBean;

    private TextView txtName;
    private TextView txtDuties;
    private TextView txtCall;
    private TextView txtPhone;
    private TextView txtEmail;
    private TextView txtAddress;
    private TextView txtCompany;
    private TextView txtDecide;
    private Button btnDelete;

    /**
     * Created in initSuccessView and shown while the delete request runs.
     */
    private LoadingDialog loadingDialog;

    public ContactDetailController(Context context, String ids) {
        super(context);
        this.ids = ids;
        protocol = new ContactDetailProtocol(context);
    }


    @Override
    public View initSuccessView() {
        // Inflated without a parent and without attaching; the root view is returned to the
        // caller.
        View v = LayoutInflater.from(mContext).inflate(R.layout.activity_contact_detail, null, false);

        txtName = (TextView) v.findViewById(R.id.activity_contact_detail_txt_name);
        txtDuties = (TextView) v.findViewById(R.id.activity_contact_detail_txt_duties);
        txtCall = (TextView) v.findViewById(R.id.activity_contact_detail_txt_call);
        txtPhone = (TextView) v.findViewById(R.id.activity_contact_detail_txt_phone);
        txtEmail = (TextView) v.findViewById(R.id.activity_contact_detail_txt_email);
        txtAddress = (TextView) v.findViewById(R.id.activity_contact_detail_txt_address);
        txtCompany = (TextView) v.findViewById(R.id.activity_contact_detail_txt_company);
        txtDecide = (TextView) v.findViewById(R.id.activity_contact_detail_txt_decide);
        btnDelete = (Button) v.findViewById(R.id.activity_contact_detail_btn_delete_contact);

        loadingDialog = new LoadingDialog(mContext);

        return v;
    }

    /**
     * Calls the protocol synchronously and maps the outcome to a page state. A bean with a
     * non-null item gives success, and a null bean or null item gives empty. Any exception is
     * printed and gives failed.
     */
    @Override
    public int loadPagerData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("ids", this.ids);
        params.put("sessionKey", UserBean.getInstance().getSessionKey());

        // 1300 成功, 1200 无数据, 1100 出错
        try {
            detailBean = protocol.loadDataFromNetWork(params);
            if (detailBean != null && detailBean.getItem() != null) {
                return STATE_PAGER_LOAD_SUCCESS;
            }
            return STATE_PAGER_LOAD_EMPTY;
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
    }

    /**
     * Each text field is overwritten and recoloured only when its value is non-empty, so null or
     * empty values leave the layout's default text and colour.
     */
    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();

        // Precondition: detailBean.getItem() must be non-null here, as loadPagerData requires for
        // a success result.
        if (detailBean != null) {

            String name = detailBean.getItem().getUserName();
            if (!TextUtils.isEmpty(name)) {
                txtName.setText(name);
                txtName.setTextColor(Color.parseColor("#333333"));
            }
            String duties = detailBean.getItem().getUserPosition();
            if (!TextUtils.isEmpty(duties)) {
                txtDuties.setText(duties);
                txtDuties.setTextColor(Color.parseColor("#333333"));
            }
            String call = detailBean.getItem().getTelphone();
            if (!TextUtils.isEmpty(call)) {
                txtCall.setText(call);
                txtCall.setTextColor(Color.parseColor("#333333"));
            }
            String mobile = detailBean.getItem().getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                txtPhone.setText(mobile);
                txtPhone.setTextColor(Color.parseColor("#333333"));
            }
            String company = detailBean.getItem().getCustomerName();
            if (!TextUtils.isEmpty(company)) {
                txtCompany.setText(company);
                txtCompany.setTextColor(Color.parseColor("#333333"));
            }
            // Always set: only the string "1" shows 是, and any other value, null included, shows 否
            // and keeps the default colour.
            String decide = detailBean.getItem().getIsdesign();
            if ("1".equals(decide)) {
                txtDecide.setText("是");
                txtDecide.setTextColor(Color.parseColor("#333333"));
            } else {
                txtDecide.setText("否");
            }
            String address = detailBean.getItem().getAddress();
            if (!TextUtils.isEmpty(address)) {
                txtAddress.setText(address);
                txtAddress.setTextColor(Color.parseColor("#333333"));
            }
            String email = detailBean.getItem().getEmail();
            if (!TextUtils.isEmpty(email)) {
                txtEmail.setText(email);
                txtEmail.setTextColor(Color.parseColor("#333333"));
            }

        }

    }

    @Override
    public void initEvent() {
        super.initEvent();

        // The click starts the delete request and then, without waiting for its result, stores
        // false under the contact's mobile number in shared preferences.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteContact();

                if (detailBean != null) {
                    String mobile = detailBean.getItem().getMobile();
                    SharePrefUtil.getInstance(mContext).putBoolean(mobile, false);
                }
            }
        });

    }

    /**
     * Sends the id and session key on an AsyncTask. The loading dialog shows before the request,
     * the request runs off the main thread, and the result is handled back on the main thread.
     */
    private void deleteContact() {

        HashMap<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("sessionKey", UserBean.getInstance().getSessionKey());

        AsyncTask<HashMap<String, String>, Void, ReportResultBean> task = new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.freedomShow();
            }

            @Override
            protected ReportResultBean doInBackground(HashMap<String, String>... params) {
                // Creates a new protocol for each request and points it at the delete endpoint
                // with setUrl before loading.
                ReportServerProtocol deleteProtocol = new ReportServerProtocol(mContext);

                String url = "https://www.shop.example/api/customer/deleteContact";
                deleteProtocol.setUrl(url);

                ReportResultBean bean = null;
                try {
                    bean = deleteProtocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(10);
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);

                // The dialog closes first on every outcome, including a null result.
                loadingDialog.dismiss();

                if (reportResultBean != null) {
                    String msg = reportResultBean.getMsg();
                    // Code "0" means success: a toast appears and the host finishes, which
                    // requires mContext to be an Activity. Any other code shows the server's
                    // message.
                    if ("0".equals(reportResultBean.getCode())) {
                        //删除成功
                        ToastUtils.showToast("删除成功！", mContext);
                        ((Activity) mContext).finish();
                    } else {
                        //删除失败
                        ToastUtils.showToast(msg, mContext);
                    }
                }
            }
        };
        // params is passed as the single varargs element that doInBackground reads as params[0].
        task.execute(params);
    }

}
