/*
 * Pay password setup screen that picks one controller from the int extra "pay_psw_pager_type",
 * default 0. Types 0 and 2 both show phone verification, built with flag false and true, and type
 * 1 shows password input. initData shows the chosen controller's success view directly. Any other
 * type adds no view and shows nothing.
 */
package com.dorroro.activities;

import android.widget.FrameLayout;

import com.dorroro.R;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.InputPayPasswordController;
import com.dorroro.controller.VerifyPhoneNumController;

/**
 * 
 * @ClassName: SetPayPasswordActivity
 * @Description:设置支付密码界面
 */

public class SetPayPasswordActivity extends SelfBaseActivity{

	private int mPagerType;//页面类型，0、2：验证手机号；1：输入支付密码
	private VerifyPhoneNumController mVerifyPhoneNumController;
	private InputPayPasswordController mInputPayPasswordController;
	
	@Override
	public void initView() {
		
		mPagerType = getIntent().getIntExtra("pay_psw_pager_type", 0);
		setTitleBarContent(getResources().getString(R.string.setting_pay_password));
		switch (mPagerType) {
		case 0:
			mVerifyPhoneNumController = new VerifyPhoneNumController(this,false);
			mContentContainer.addView(mVerifyPhoneNumController);
			break;
		case 1:
			mInputPayPasswordController = new InputPayPasswordController(this,true);
			mContentContainer.addView(mInputPayPasswordController);
			break;
		case 2:
			mVerifyPhoneNumController = new VerifyPhoneNumController(this,true);
			mContentContainer.addView(mVerifyPhoneNumController);
			break;

		default:
			break;
		}
	}

	@Override
	public void initData() {
		
		switch (mPagerType) {
		case 0:
		case 2:
			// Types 0 and 2 share this branch because both store their controller in
			// mVerifyPhoneNumController.
			mVerifyPhoneNumController.triggerSuccessView();
			break;
		case 1:
			mInputPayPasswordController.triggerSuccessView();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Exposes the content container to code outside this class.
	 */
	public FrameLayout getContentContainer() {
		return mContentContainer;
	}
	
}
