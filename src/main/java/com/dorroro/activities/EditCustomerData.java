/*
 * Lets the user create a new customer record or update an existing one. onCreate reads the "type"
 * extra ("add" or "edit") and a serialized CustomerDataBean, then fills the form from the bean
 * when editing. The level, industry and bank rows open picker activities with
 * startActivityForResult, and onActivityResult writes each picked text back into its TextView. The
 * complete button checks that the company name is present, builds request parameters from the
 * current field text and posts them through ReportServerProtocol. On a success code it returns
 * RESULT_OK to the caller and finishes.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.CustomerDataBean;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

/**
 * 新建或者编辑客户信息
 */
public class EditCustomerData extends BaseUI implements View.OnClickListener {
	private static final String TAG = EditCustomerData.class.getSimpleName();
	/**
	 * The three request codes tell onActivityResult which picker returned, so they must stay
	 * distinct.
	 */
	private static final int LEVEL_REQUEST = 1;
	private static final int INDUSTY_REQUEST = 2;
	private static final int BANK_REQUEST = 3;
	// data
	// 该处拿到的数据是用于更新的数据
	private CustomerDataBean dataBean;
	/**
	 * Sets the title, the button label, the endpoint, whether cIds is sent and the toast wording;
	 * any value other than "add" is treated as an update for the endpoint and the labels.
	 */
	private String do_type = "";
	// view
	private EditText mTv_company;
	private RelativeLayout mRl_level;
	private TextView mTv_level;
	private RelativeLayout mRl_industy;
	private TextView mTv_industy;
	private EditText mEt_address;
	private EditText mEt_tel;
	private EditText mEt_remark;
	private EditText mEt_taxpayer;
	private EditText mEt_id;
	private RelativeLayout mRl_bank;
	private TextView mTv_bank;
	private EditText mEt_person;
	private EditText mEt_account;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_customerdata);
		// Callers must start this activity with extras, because getExtras() is dereferenced
		// directly here and on the next call.
		do_type = getIntent().getExtras().getString("type");
		LogUtils.d(TAG, "此时的类型是" + do_type);
		dataBean = (CustomerDataBean) getIntent().getExtras().getSerializable(
				"data");
		LogUtils.d(TAG, (dataBean == null) + "数据是否为空 ");
		getHeadTitle().setText("add".equals(do_type) ? R.string.head_add
				: R.string.head_edit_data);
		initView();
		// The form is pre-filled only in edit mode with a bean present; in add mode the fields
		// start empty.
		if ("edit".equals(do_type) && dataBean != null) {
			displayData();
		}

	}

	// 如果需要更新数据，该处处理显示的问题
	private void displayData() {
		mTv_company.setText(dataBean.item.cName);
		mTv_level
				.setText(dataBean.item.type.equals("1") ? "重要客户" : "普通客户");
		mTv_industy.setText(dataBean.item.industry);
		mEt_address.setText(dataBean.item.address);
		mEt_tel.setText(dataBean.item.telphone);
		mEt_remark.setText(dataBean.item.remark);
		mEt_taxpayer.setText(dataBean.item.cFullName);
		mEt_id.setText(dataBean.item.taxNo);
		mTv_bank.setText(dataBean.item.bankName);
		mEt_person.setText(dataBean.item.bankAccountName);
		mEt_account.setText(dataBean.item.bankAccount);
	}

	private void initView() {
		getCompleteBt().setVisibility(View.VISIBLE);
		getCompleteBt().setText("add".equals(do_type) ? "保存" : "修改");
		mTv_company = (EditText) $(R.id.costomer_tv_company);
		mRl_level = (RelativeLayout) $(R.id.customer_rl_level);
		mRl_level.setOnClickListener(this);
		mTv_level = (TextView) $(R.id.customer_tv_level);
		mRl_industy = (RelativeLayout) $(R.id.customer_rl_industy);
		mRl_industy.setOnClickListener(this);
		mTv_industy = (TextView) $(R.id.customer_tv_choiceIndusty);
		mEt_address = (EditText) $(R.id.customer_et_address);
		mEt_tel = (EditText) $(R.id.customer_et_phone);
		mEt_remark = (EditText) $(R.id.customer_et_remark);
		mEt_taxpayer = (EditText) $(R.id.customer_tv_taxpayer);
		mEt_id = (EditText) $(R.id.customer_et_id);
		mRl_bank = (RelativeLayout) $(R.id.customer_rl_bank);
		mRl_bank.setOnClickListener(this);
		mTv_bank = (TextView) $(R.id.customer_tv_bank);
		mEt_person = (EditText) $(R.id.customer_et_person);
		mEt_account = (EditText) $(R.id.customer_et_account);
		loadingDialog = new LoadingDialog(this);
		getCompleteBt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The company name is the only required field; all other fields may be sent as
				// empty strings.
				if (TextUtils
						.isEmpty(mTv_company.getText().toString())) {
					ToastUtils
							.showToast("对不起，客户名称不能为空",
									EditCustomerData.this);
				} else {
					// cIds falls back to "" when no bean was passed. An empty industry is sent as
					// "其它", so the server always receives a non-empty industry value.
					saveCustomerData(
							dataBean == null ? "" : dataBean.item.ids,
							mTv_company.getText().toString(),
							"重要客户".equals(mTv_level.getText().toString()) ? "1"
									: "0",
							"".equals(mTv_industy.getText().toString()) ? "其它"
									: mTv_industy.getText().toString(),
							mEt_address.getText().toString(),
							mEt_tel.getText().toString(),
							mEt_remark.getText().toString(),
							mEt_taxpayer.getText().toString(),
							mEt_id.getText().toString(),
							mTv_bank.getText().toString(),
							mEt_person.getText().toString(),
							mEt_account.getText().toString(),
							UserBean.getInstance().getSessionKey());
				}
			}
		});

	}

	// 保存客户信息
	private void saveCustomerData(String cIds, String cName, String type,
			String industry, String address, String telphone, String remark,
			String cFullName, String taxNo, String bankName,
			String bankAccountName, String bankAccount, String sessionKey) {
		// The dialog is shown before the request and dismissed in both callbacks, so every outcome
		// closes it.
		loadingDialog.freedomShow();
		HashMap<String, String> params = new HashMap<String, String>();
		// The customer id goes into the parameters only in edit mode, so a create request never
		// carries cIds.
		if ("edit".equals(do_type)) {
			LogUtils.d(TAG, cIds + "客户编号是啥");
			params.put("cIds", cIds);
		}
		params.put("cName", cName);
		params.put("type", type);
		params.put("industry", industry);
		params.put("address", address);
		params.put("telphone", telphone);
		params.put("remark", remark);
		params.put("cFullName", cFullName);
		params.put("taxNo", taxNo);
		params.put("bankName", bankName);
		params.put("bankAccountName", bankAccountName);
		params.put("bankAccount", bankAccount);
		params.put("sessionKey", sessionKey);
		final ReportServerProtocol protocol = new ReportServerProtocol(
				EditCustomerData.this);
		StringBuffer path = new StringBuffer();
		path.append("https://www.market-server.example");
		// The endpoint follows do_type: save for "add", update for anything else.
		path.append("add".equals(do_type) ? "/api/customer/saveCustomer"
				: "/api/customer/updateCustomer");
		protocol.setUrl(path.toString());
		protocol.executeAsyncNetworkToJson(params, "post",
				new BaseProtocal.NetworkCallback() {

					@Override
					public void onSuccess(String jsonString) {
						loadingDialog.dismiss();
						ReportResultBean bean = protocol
								.processJson(jsonString);
						if (bean != null) {
							// Code "0" means success, "1" shows the failure toast, and "-1" asks
							// the protocol to re-login using the server message. Any other code
							// only dismisses the dialog and leaves the screen open.
							if (bean.getCode().equals("0")) {
								ToastUtils.showToast(
										"add".equals(do_type) ? "添加客户成功"
												: "修改客户信息成功",
										EditCustomerData.this);
								// The launching intent is handed back as the result, so the caller
								// receives its own extras together with RESULT_OK.
								setResult(RESULT_OK, getIntent());
								finish();
							} else if (bean.getCode().equals("1")) {
								ToastUtils
										.showToast(
												"add".equals(do_type) ? "添加客户失败"
														: "修改客户信息失败",
												EditCustomerData.this);
							} else if (bean.getCode().equals("-1")) {
								protocol.relogin(bean.getMsg());
							}
						} else {
							ToastUtils.showToast("未知错误", EditCustomerData.this);
						}
					}

					@Override
					public void onFails(IOException e) {
						loadingDialog.dismiss();
						ToastUtils
								.showToast(
										"add".equals(do_type) ? "code[-201]：添加客户失败"
												: "code[-202]：修改客户信息失败",
										EditCustomerData.this);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_rl_level:
			Intent intent = new Intent(EditCustomerData.this,
					CustomerLevelActivity.class);
			startActivityForResult(intent, LEVEL_REQUEST);
			break;
		case R.id.customer_rl_industy:
			Intent intent1 = new Intent(EditCustomerData.this,
					IndustyActivity.class);
			startActivityForResult(intent1, INDUSTY_REQUEST);
			break;
		case R.id.customer_rl_bank:
			Intent intent2 = new Intent(EditCustomerData.this,
					BankNameActivity.class);
			startActivityForResult(intent2, BANK_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is used only when it is RESULT_OK, so cancelling a picker leaves the current
		// text unchanged. Each picker must return its value under the extra key read here:
		// "level", "industy" or "bankName".
		if (LEVEL_REQUEST == requestCode
				&& RESULT_OK == resultCode) {
			String customer_level = data.getStringExtra("level");
			mTv_level.setText(customer_level);
		} else if (INDUSTY_REQUEST == requestCode
				&& RESULT_OK == resultCode) {
			String industy = data.getStringExtra("industy");
			mTv_industy.setText(industy);
		} else if (BANK_REQUEST == requestCode
				&& RESULT_OK == resultCode) {
			String bankName = data.getStringExtra("bankName");
			mTv_bank.setText(bankName);
		}
	}

}
