/*
 * Checks the user's phone with an SMS code as one step of the pay-password screen, then swaps
 * itself for the password-entry controller. Tapping the request button starts a 60-second
 * countdown on a background thread and posts the mobile number to the server. A successful reply
 * stores the server's validateCode in idCode. Tapping verify compares the typed code with idCode,
 * so a request must have returned before verification can pass. The constructor casts the context
 * to SetPayPasswordActivity, whose content container is replaced on success.
 */
package com.dorroro.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.SetPayPasswordActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneNumController extends BaseController {

	private EditText mVerifyCode;
	private Button mGetVerifyCode;
	private Button mVerify;
	private TextView mDescTv;
	private SetPayPasswordActivity mActivity;
	private InputPayPasswordController mInputPayPasswordController;
	/**
	 * Code from the last successful request; until then it is null, and the verify button asks the
	 * user to request a code first.
	 */
	private String idCode;
	private boolean mIsFirstSetting;

	public VerifyPhoneNumController(Context context,boolean isFirstSetting) {
		super(context);
		mActivity = (SetPayPasswordActivity) context;
		mInputPayPasswordController = new InputPayPasswordController(context,false);
		mIsFirstSetting = isFirstSetting;
	}

	/**
	 * Created without a looper argument, so it runs on the thread that constructs the controller
	 * while the countdown thread sends it messages. An arg1 above 0 shows that many seconds and
	 * keeps the button disabled; 0 restores the label and enables the button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.arg1 > 0) {
					mGetVerifyCode.setEnabled(false);
					String content = msg.arg1 + "s";
					mGetVerifyCode.setText(content);
				} else {
					mGetVerifyCode.setEnabled(true);
					String content = "获取验证码";
					mGetVerifyCode.setText(content);
				}
			}
		};
	};

	@Override
	public View initSuccessView() {
		View inflate = mLayoutInflater.inflate(
				R.layout.verify_phone_number_controller, null);
		mDescTv = (TextView) inflate
				.findViewById(R.id.verify_phone_number_desc_tv);
		mGetVerifyCode = (Button) inflate
				.findViewById(R.id.verify_phone_number_btn_request_code);
		mVerifyCode = (EditText) inflate
				.findViewById(R.id.verify_phone_number_ed_id_code);
		mVerify = (Button) inflate.findViewById(R.id.verify_phone_number);
		return inflate;
	}

	@Override
	public int loadPagerData() {
		// No network load is done for this page; it returns 0 directly.
		return 0;
	}

	@Override
	public void bindDataToSuccessView() {
		String mobile = StringUtils.translatPhoneNum(UserBean.getInstance()
				.getMobile());
		// mIsFirstSetting true selects the forget-password description and false the setting
		// description; either is followed by the converted mobile number.
		mDescTv.setText(mIsFirstSetting?getResources().getString(R.string.forget_pay_password_desc)+mobile:getResources()
				.getString(R.string.setting_pay_password_desc) + mobile); 
	}

	@Override
	public void initEvent() {
		mGetVerifyCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The countdown starts before the request, so the button stays locked for the full
				// minute even if the request fails.
				updateButton();
				requestIdCode(UserBean.getInstance().getMobile());

			}
		});
		mVerify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(idCode)) {
					ToastUtils.showToast("请先获取验证码", mContext);
				} else {

					String code = mVerifyCode.getText().toString().trim();
					// The match is exact after trimming whitespace. On a match the activity's
					// container is cleared before the next controller is added, and
					// triggerSuccessView is then called on it.
					if (code.equals(idCode)) {
						FrameLayout contentContainer = mActivity
								.getContentContainer();
						contentContainer.removeAllViews();
						contentContainer.addView(mInputPayPasswordController);
						mInputPayPasswordController.triggerSuccessView();

					} else {
						ToastUtils.showToast("验证码错误", mContext);
					}
				}

			}
		});

	}

	/**
	 * 点击获取验证码后，更新button
	 */
	private void updateButton() {
		mGetVerifyCode.setEnabled(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends 61 messages, from 60 down to 0, about one second apart, so the final 0
				// enables the button again roughly 60 seconds after the tap.
				for (int i = 60; i >= 0; i--) {
					Message msg = Message.obtain();
					msg.arg1 = i;
					handler.sendMessage(msg);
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
	 * 请求验证码
	 * 
	 * @param phoneNumber
	 */
	private void requestIdCode(String phoneNumber) {
		String path = "https://www.market.example/api/user/sendValidateCode";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		GeneralProtocol generalprotocol = new GeneralProtocol(mContext, path);
		generalprotocol.executeAsyncNetworkToJson(params,
				"post", new BaseProtocal.NetworkCallback() {

					@Override
					public void onSuccess(String result) {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject
										.getString("code");
								// Only code "0" counts as success. Any other code shows the
								// server's msg text, and a malformed reply is only printed, which
								// leaves idCode unchanged.
								if ("0".equals(code)) {
									JSONObject item = jsonObject
											.getJSONObject("item");
									idCode = item
											.getString("validateCode");
								} else { // 请求失败
									String msg = jsonObject
											.getString("msg");
									ToastUtils.showToast(msg, mContext);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFails(IOException exception) {
						// A network failure is only logged; idCode keeps its previous value and
						// the countdown keeps running.
						LogUtils.e("Error:" + exception.getMessage());
					}
				});

	}

}
