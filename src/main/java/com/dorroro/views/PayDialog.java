/*
 * A centered password dialog that shows an amount and a grid password field; when the grid is
 * filled it hands the entry to an OnCallBack, which checks it and calls showError on failure.
 * Remaining attempts live in SharePrefUtil under "pay_psw_count", starting at 3, so they carry
 * over to new dialogs. Reaching zero reports a lock and starts one background countdown that later
 * restores 3 attempts. The constructor runs initData, initView, initWindow and initEvent in that
 * order, and subclasses may override all but initWindow.
 */
package com.dorroro.views;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.MyApplication;
import com.dorroro.utils.DensityUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.views.gridpassward.GridPasswordView;

public class PayDialog extends Dialog implements View.OnClickListener {

    /**
     * 宽高设置
     */
    private static final int WIDTH = DensityUtils.dp2px(MyApplication.getContext(), 322.0F);
    private static final int HEIGHT = DensityUtils.dp2px(MyApplication.getContext(), 270.0F);
    /**
     * 上下文对象
     */
    protected Context mContext;
    /**
     * 密码输入次数
     */
    private int count;
    /**
     * 是否正在计时
     */
    private static boolean mIsTiming = false;

    /**
     * 根布局
     */
    private View mRootView;
    private TextView mDialogMoney;
    private ImageView mCloseIv;
    private GridPasswordView mDialogGridPassword;
    private TextView mDialogForgot;
    private TextView mDialogErrorTv;
    private OnCallBack mCallBack;
    /**
     * SharePreferenceUtil对象
     */
    private SharePrefUtil mInstance;
    /**
     * Dialog宽
     */
    private int mWidth;
    /**
     * Dialog高
     */
    private int mHeight;
    /**
     * Set when a full password has been submitted, so the next edit in the grid hides that
     * attempt's error and clears this flag.
     */
    private boolean isInputComplete;

    public PayDialog(Context context, int width, int height) {
        super(context, R.style.payDialogTheme);
        this.mContext = context;
        this.mWidth = width;
        this.mHeight = height;

        // These calls run from the constructor, so subclass overrides execute before the
        // subclass's own field initializers and constructor body; initData comes first so the
        // attempt count is loaded before any view exists.
        initData();
        initView();
        initWindow();
        initEvent();
    }

    protected void initData() {
        mInstance = SharePrefUtil.getInstance(mContext);
        // A stored 0 is read back as 0, so a new dialog starts with no attempts left until the
        // countdown writes 3 again.
        count = mInstance.getInt("pay_psw_count", 3);
    }

    public PayDialog(Context context) {
        this(context, WIDTH, HEIGHT);
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = mWidth;
        params.height = mHeight;

        // Applies the size given to the constructor; the one-argument form uses 322 by 270 dp.
        window.setAttributes(params);
    }

    protected void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pay_password_view, null);
        mCloseIv = (ImageView) mRootView.findViewById(R.id.close_pay_password);
        mDialogMoney = (TextView) mRootView.findViewById(R.id.pay_money_tv);
        mDialogGridPassword = (GridPasswordView) mRootView.findViewById(R.id.pay_password_gridpassword);
        mDialogForgot = (TextView) mRootView.findViewById(R.id.pay_password_forgot_tv);
        mDialogErrorTv = (TextView) mRootView.findViewById(R.id.pay_password_error_tv);
        setContentView(mRootView);
        setCanceledOnTouchOutside(false);
    }

    protected void initEvent() {
        mCloseIv.setOnClickListener(this);
        mDialogForgot.setOnClickListener(this);
        mDialogGridPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if (isInputComplete) {
                    if (mDialogErrorTv != null) {
                        mDialogErrorTv.setVisibility(View.INVISIBLE);
                        isInputComplete = false;
                    }
                }
            }

            @Override
            public void onInputFinish(String psw) {
                if (mCallBack != null) {
                    // The callback decides whether the entry is right; this class never compares
                    // passwords itself.
                    mCallBack.onAuthPayPassword(psw);
                }
                isInputComplete = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_pay_password:
                closeDialog();
                break;
            case R.id.pay_password_forgot_tv:
                if (mCallBack != null) {
                    mCallBack.onForgotPasswordListener();
                }
                break;
        }
    }

    private void closeDialog() {
        // Besides dismissing, clears the digits and hides the error so the next show starts blank.
        dismiss();
        mDialogGridPassword.clearPassword();
        dismissError();
    }

    public void setPayMoney(String payMoney){
        mDialogMoney.setText(payMoney);
    }

    /**
     * 设置回调对象
     *
     * @param callBack
     */
    public void setOnCallBack(OnCallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface OnCallBack {
        void onAuthPayPassword(String payPassword);
        void onPayPswLocked();
        void onForgotPasswordListener();
    }

    /**
     * Called after a wrong entry: a stored count of 3 becomes 2, is saved, and the message shows 2
     * remaining; from 1 the count drops to 0, no message appears and the lock path runs. If count
     * is already 0 it stays 0 and the lock callback fires again.
     */
    public void showError() {
        if (count > 0) {
            count--;
            mInstance.putInt("pay_psw_count", count);
        }

        if (mDialogErrorTv != null && count > 0) {
            mDialogErrorTv.setText("密码不正确，您还可以输入" + String.valueOf(count) + "次");
            mDialogErrorTv.setVisibility(View.VISIBLE);
        }

        if (count == 0) {
            if (mCallBack != null) {
                mCallBack.onPayPswLocked();
            }
            mInstance.putInt("pay_psw_count", count);
            // mIsTiming is static, so only one countdown thread runs across all PayDialog
            // instances in the process.
            if (!mIsTiming) {
                mIsTiming = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs for i = 1 to 59, so 59 one-second sleeps, writing the current time
                        // to "record_time" after each; afterwards the count is reset to 3 in
                        // memory and in preferences.
                        for (int i = 1; i < 60; i ++) {
                            SystemClock.sleep(1000);
                            mInstance.putLong("record_time", System.currentTimeMillis());
                        }
                        mIsTiming = false;
                        count = 3;
                        mInstance.putInt("pay_psw_count", count);
                    }
                }).start();
            }
        }
    }

    public void dismissError() {
        if (mDialogErrorTv != null) {
            mDialogErrorTv.setVisibility(View.INVISIBLE);
        }
    }

    public void clearPassword() {
        if (mDialogGridPassword != null) {
            mDialogGridPassword.clearPassword();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call dismisses the dialog; the grid and error are then reset as in closeDialog.
        super.onBackPressed();
        if (mDialogGridPassword != null) {
            mDialogGridPassword.clearPassword();
        }
        dismissError();
    }
}
