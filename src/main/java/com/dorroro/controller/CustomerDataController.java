/*
 * Shows the detail of one customer, whose id is given at construction, and offers edit, full
 * history and delete. loadPagerData fetches the detail by cIds and session key, and
 * bindDataToSuccessView copies its fields into the text views. It also lists at most three
 * communication records. The click handlers read dataBean, so they depend on a successful load
 * having run first. Delete runs a separate background request and closes the Activity once the
 * server replies.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.CommuHistoryActivity;
import com.dorroro.activities.EditCustomerData;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.CustomerDataBean;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CustomerDataProtocol;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.CustomListView;
import com.dorroro.views.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerDataController extends BaseController implements View.OnClickListener {

    private RelativeLayout mRl_edit;
    private TextView mTv_company;

    private TextView mTv_level;

    private TextView mTv_industy;

    private TextView mTv_address;

    private TextView mTv_tel;

    private TextView mTv_remark;

    private TextView mTv_feeTal;

    private TextView mTv_bank;

    private TextView mTv_name;

    private TextView mTv_account;

    private TextView mTv_more;

    private CustomListView mLv;

    private RelativeLayout mRl_commu;

    private TextView mTv_dealCount;

    private TextView mTv_dealMoney;

    private TextView mTv_noDealCount;

    private TextView mTv_noDealMoney;
    /**
     * Shown while the delete request runs and dismissed when it returns.
     */
    private LoadingDialog loadingDialog;

    private Button mBt;

    /**
     * Customer id sent as cIds both to load the detail and, through dataBean.item.ids, to delete
     * it.
     */
    private String id;

    private CustomerDataBean dataBean;

    private CustomerDataProtocol protocol;

    private CustomerDataBean.CustomerData mDatas;

    /**
     * Holds the first three records when there are more than three, so the embedded list stays
     * short.
     */
    private List<CustomerDataBean.CustomerData.CommuData> mCommuDatas;

    private static final String TAG = CustomerDataController.class.getSimpleName();

    public CustomerDataController(Context context, String id) {
        super(context);
        protocol = new CustomerDataProtocol(context);
        mCommuDatas = new ArrayList<>();
        loadingDialog =new LoadingDialog(context);
        this.id = id;
    }


    /**
     * 初始化成功界面
     */
    @Override
    public View initSuccessView() {
        View view = View.inflate(mContext, R.layout.activity_customer_data, null);

        mTv_company = (TextView) view.findViewById(R.id.customer_tv_company);
        mTv_level = (TextView) view.findViewById(R.id.customer_tv_important);
        mTv_industy = (TextView) view.findViewById(R.id.customer_tv_industy);
        mTv_address = (TextView) view.findViewById(R.id.customer_tv_address);
        mTv_tel = (TextView) view.findViewById(R.id.customer_tv_tel);
        mTv_remark = (TextView) view.findViewById(R.id.customer_tv_remark);
        mTv_feeTal = (TextView) view.findViewById(R.id.customer_tv_feeTal);
        mTv_bank = (TextView) view.findViewById(R.id.customer_tv_bank);
        mTv_name = (TextView) view.findViewById(R.id.customer_tv_name);
        mTv_account = (TextView) view.findViewById(R.id.customet_tv_account);
        mTv_more = (TextView) view.findViewById(R.id.customer_tv_more);

        mTv_dealCount = (TextView) view.findViewById(R.id.customer_tv_dealNum);
        mTv_dealMoney = (TextView) view.findViewById(R.id.customer_tv_dealMoney);
        mTv_noDealCount = (TextView) view.findViewById(R.id.customer_tv_noDeal);
        mTv_noDealMoney = (TextView) view.findViewById(R.id.customer_tv_noDealMoney);
        mLv = (CustomListView) view.findViewById(R.id.customer_lv_data);
        mRl_commu = (RelativeLayout) view.findViewById(R.id.customer_rl_commu);
        mBt = (Button) view.findViewById(R.id.customer_bt_del);
        mRl_edit = (RelativeLayout) view.findViewById(R.id.customer_rl_edit);

        // All three views share onClick, which tells them apart by view id.
        mBt.setOnClickListener(this);
        mTv_more.setOnClickListener(this);
        mRl_edit.setOnClickListener(this);
        return view;
    }

    @Override
    public int loadPagerData() {
        HashMap<String, String> param = new HashMap<>();
        LogUtils.d(TAG, id + "此时的ID是多少");
        param.put("cIds", id);
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        // Stays SUCCESS unless the bean or its item is null (EMPTY); an exception returns FAILED
        // at once.
        int result = STATE_PAGER_LOAD_SUCCESS;
        try {
            dataBean = protocol.loadDataFromNetWork(param);
            if (dataBean == null || dataBean.item == null) {
                result = STATE_PAGER_LOAD_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
        return result;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // The guard covers only dataBean; mDatas is its item, which loadPagerData has already
        // checked for null before reporting success.
        if (dataBean != null) {
            mDatas = dataBean.item;
            LogUtils.d(TAG, (mDatas == null)+"数据是否为空");
            mTv_company.setText(mDatas.cName);
            // Type "1" shows the important-customer label, and "0", any other value or null shows
            // the ordinary label; calling equals on the literal keeps a null type from throwing.
            mTv_level.setText("0".equals(mDatas.type) ? "普通客户" : ("1".equals(mDatas.type) ? "重要客户" : "普通客户"));
            mTv_industy.setText(mDatas.industry);
            mTv_address.setText(mDatas.address);
            mTv_tel.setText(mDatas.telphone);
            mTv_remark.setText(mDatas.remark);
            mTv_feeTal.setText(mDatas.taxNo);
            mTv_industy.setText(mDatas.industry);
            mTv_bank.setText(mDatas.bankName);
            mTv_name.setText(mDatas.bankAccountName);
            mTv_account.setText(mDatas.bankAccount);
            // Order counts get a count-unit suffix and amounts a currency-unit suffix, each
            // appended to the raw value.
            mTv_dealCount.setText(mDatas.finishOrderNum + "笔");
            mTv_dealMoney.setText(mDatas.finishOrderPrice + "元");
            mTv_noDealCount.setText(mDatas.onsaleOrderNum + "笔");
            mTv_noDealMoney.setText(mDatas.onsaleOrderPrice + "元");


            // With more than three records, mCommuDatas is cleared so a second bind does not grow
            // it, and then indices 0 to 2 are copied in. For example, five records show the first
            // three, while a list of three or fewer is passed straight to the adapter.
            if (mDatas.record != null && mDatas.record.size() > 3) {
                mCommuDatas.clear();
                for (int i = 0; i < 3; i++) {
                    mCommuDatas.add(i, mDatas.record.get(i));
                }
                mLv.setAdapter(new CommuHistoryAdapter(mContext, mCommuDatas));
            } else {
                mLv.setAdapter(new CommuHistoryAdapter(mContext, mDatas.record));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The whole bean is passed as a Serializable extra under "data", together with type
            // "edit", so the edit screen starts with the current values.
            case R.id.customer_rl_edit:
                Intent edit_intent = new Intent(mContext, EditCustomerData.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", dataBean);
                edit_intent.putExtras(bundle);
                edit_intent.putExtra("type", "edit");
                mContext.startActivity(edit_intent);
                break;
            case R.id.customer_tv_more:
                // Opens the full communication history for this customer's ids.
                Intent intent = new Intent(mContext, CommuHistoryActivity.class);
                intent.putExtra("id", dataBean.item.ids);
               mContext.startActivity(intent);
                break;
            case R.id.customer_bt_del:
                delCustomerData(dataBean.item.ids);
                break;
        }
    }

    /**
     * Shows the loading dialog, builds the cIds and session-key params, and hands the map to an
     * AsyncTask as params[0].
     */
    private void delCustomerData(String cIds) {
        loadingDialog.freedomShow();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cIds", cIds);
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        AsyncTask<HashMap<String, String>, Void, ReportResultBean> task = new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {
            @Override
            protected ReportResultBean doInBackground(HashMap<String, String>... params) {
                StringBuffer buffer = new StringBuffer();
                // Builds the delete endpoint and gives it to a new ReportServerProtocol through
                // setUrl for this single call.
                buffer.append("https://www.market.example").append("/api/customer/deleteCustomer");
                String path = buffer.toString();
                ReportServerProtocol protocol = new ReportServerProtocol(mContext);
                protocol.setUrl(path);
                ReportResultBean bean;
                try {
                  // Any exception becomes a null result, which onPostExecute treats as "no reply".
                  bean = protocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    bean = null;
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);
                // The dialog is always dismissed. With a reply, the toast shows the success text
                // when code is "0" and the server's msg otherwise, and the Activity finishes in
                // both cases; a null reply leaves the screen open without a message.
                loadingDialog.dismiss();
                if (reportResultBean != null) {
                    ToastUtils.showToast(reportResultBean.getCode().equals("0")? "客户删除成功":reportResultBean.getMsg(),mContext);
                    ((Activity)mContext).finish();
                }
            }
        };
        task.execute(params);
    }


    /**
     * Binds each record's date and summary into the item_commu_history row layout.
     */
    class CommuHistoryAdapter extends SelfBaseAdapter<CustomerDataBean.CustomerData.CommuData> {

        public CommuHistoryAdapter(Context context, List<CustomerDataBean.CustomerData.CommuData> list) {
            super(context, list);
        }

        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, CustomerDataBean.CustomerData.CommuData data, int position) {
            TextView mTv_time = (TextView) viewHolder.getView(R.id.item_tv_time);
            TextView mTv_content = (TextView) viewHolder.getView(R.id.item_tv_content);
            mTv_time.setText(data.date);
            mTv_content.setText(data.summary);
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_commu_history;
        }
    }
}
