/*
 * Runs the account top-up screen, where the user types an amount and picks a payment method.
 * Typing enables the Next button only for a positive amount of the allowed form, and pressing Next
 * checks the amount again and then the user's auth state from UserBean. Unverified users get a
 * dialog that leads to AuthenticationActivity, users under review get a toast, and anyone else
 * gets a bottom popup. Choosing the payment row there builds an order for the trimmed amount and
 * hands it to AliyPay, whose callback toasts the result and closes the screen.
 */
package com.dorroro.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.R;
import com.dorroro.beans.AliyOrderBean;
import com.dorroro.beans.UserBean;
import com.dorroro.interfaces.PayType;
import com.dorroro.interfaces.SuccessCallBack;
import com.dorroro.utils.AliyPay;
import com.dorroro.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账户充值页面
 */
public class RechargeActivity extends BaseActivity {

    private TextView txtBack;
    private EditText edAmount;
    private Button btnNext;
    private AlertDialog mAlertDialog;//弹出框
    /**
     * These two buttons come from the dialog layout inflated in initAuthDialog, so they stay null
     * until initView has run.
     */
    private Button mBtnConfirm;
    private Button mBtnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // initView must run before setListener, because setListener attaches listeners to the
        // views and dialog buttons found here and would throw NullPointerException on null fields.
        initView();
        setListener();
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.recharge_activity_txt_back);
        edAmount = (EditText) findViewById(R.id.recharge_activity_ed_amount);
        btnNext = (Button) findViewById(R.id.recharge_activity_btn_next);
        initAuthDialog();
    }

    /**
     * 未认证提示弹出框
     */
    private void initAuthDialog() {
        // The dialog is built once here and reused: Next shows it each time the auth state is "0".
        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
        View view = View.inflate(this, R.layout.exit_dailog_view, null);
        TextView detailTv = (TextView) view.findViewById(R.id.exit_dialog_content_tv);
        detailTv.setText("您还没有认证，是否进行认证？");
        detailTv.setTextColor(Color.parseColor("#333333"));
        mBtnConfirm = (Button) view.findViewById(R.id.exit_dialog_btn_confirm);
        mBtnConfirm.setTextColor(Color.parseColor("#333333"));
        mBtnCancel = (Button) view.findViewById(R.id.exit_dialog_btn_cancel);
        mBtnCancel.setTextColor(Color.parseColor("#333333"));
        builder.setView(view);
        mAlertDialog = builder.create();
    }

    private void setListener() {
        //确认去认证
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, AuthenticationActivity.class);
                startActivity(intent);
                // Cancelling after starting the activity means the dialog is already closed when
                // the user comes back to this screen.
                mAlertDialog.cancel();
            }
        });
        // 取消，关闭弹出框
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.cancel();
            }
        });
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets checked here and later becomes the order price.
                String amount = edAmount.getText().toString().trim();
                if (TextUtils.isEmpty(amount)){
                    Toast.makeText(RechargeActivity.this, "金额不能为空", Toast.LENGTH_SHORT).show();
                } else if (Float.parseFloat(amount) < 0){
                    Toast.makeText(RechargeActivity.this, "金额不能小于0", Toast.LENGTH_SHORT).show();
                }else if ("0".equals(UserBean.getInstance().getIsAuth())){
                    mAlertDialog.show();
                } else if ("2".equals(UserBean.getInstance().getIsAuth())){
                    ToastUtils.showToast("您当前处于审核期中，无法充值",RechargeActivity.this);
                }else {
                    showPopupWindow(v,amount);
                }
            }
        });
        edAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only for non-empty text that matches this pattern and parses
                // above zero; for example "12.5" enables it, while "0" matches but parses to 0 and
                // disables it.
                Pattern pattern= Pattern.compile("[0-9]+.{0,1}[0-9]{0,2}");
                Matcher isNum = pattern.matcher(s);
                if(!TextUtils.isEmpty(s)&&isNum.matches()){
                    if (Float.parseFloat(s + "") > 0){
                        btnNext.setEnabled(true);
                    }else{
                        btnNext.setEnabled(false);
                    }
                }else {
                    btnNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The price string is passed on unchanged into the order bean, so its form is whatever the
     * Next handler accepted.
     */
    private void showPopupWindow(View pv, final String price) {
        View view = LayoutInflater.from(this).inflate(R.layout.recharge_pay_way_select_popu_window, null, false);
        // The third argument makes the popup focusable from the start, so touches outside it
        // dismiss it.
        final PopupWindow popWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        LinearLayout lineAlipay = (LinearLayout) view.findViewById(R.id.recharge_activity_line_alipay);
        popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWin.setFocusable(true);
        popWin.setBackgroundDrawable(getResources().getDrawable(R.mipmap.white));
        // The window is dimmed to 0.4 here and set back to 1 only by poponDismissListener, so each
        // way the popup closes goes through that listener.
        backgroundAlpha(0.4f);// 加暗背景颜色
        popWin.setOnDismissListener(new poponDismissListener());
        popWin.showAtLocation(pv, Gravity.BOTTOM, 0, 0);
        lineAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order carries PayType.RECHARGE, two fixed description strings, the entered
                // price and a null last argument.
                AliyOrderBean bean = new AliyOrderBean(PayType.RECHARGE, "充值","账户充值",price,null);
                AliyPay aliyPay = new AliyPay(RechargeActivity.this, bean);
                aliyPay.pay(new SuccessCallBack() {
                    @Override
                    public void onSuccess(boolean isSuccess) {
                        if (isSuccess){
                            ToastUtils.showToast("支付成功",RechargeActivity.this);
                        }else {
                            ToastUtils.showToast("支付失败",RechargeActivity.this);
                        }
                        // The screen closes after either outcome, so a failed payment also returns
                        // the user to the previous screen.
                        RechargeActivity.this.finish();
                    }
                });
                // The popup is dismissed right after the payment is started, which fires the
                // dismiss listener and restores full brightness.
                popWin.dismiss();
            }
        });
    }
    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to this activity's whole window, behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
     /**
      * Attached to each popup so every dismissal undoes the dimming from showPopupWindow.
      */
     class poponDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);// 重置背景颜色
        }
    }
}
