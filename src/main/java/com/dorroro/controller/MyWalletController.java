/*
 * Drives the wallet page. loadPagerData sends the session key through MyWalletProtocol and turns
 * the result into a success, empty or failed state. bindDataToSuccessView then copies the balance,
 * recharge, withdrawal, income, spending and commission figures into their labels. The bean field
 * is shared: the load sets it, and the bind step and the withdraw handler read it again. onResume
 * re-runs the load so the figures are fetched each time the page resumes, and initEvent wires the
 * balance row, recharge, withdraw and tip controls to their screens or dialog.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.AuthenticationActivity;
import com.dorroro.activities.BalanceDetailActivity;
import com.dorroro.activities.RechargeActivity;
import com.dorroro.activities.WithdrawCashActivity;
import com.dorroro.base.BaseController;
import com.dorroro.beans.MyWalletBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.MyWalletProtocol;
import com.dorroro.utils.StringUtils;
import com.dorroro.views.CustomDialog;

import java.util.HashMap;

public class MyWalletController extends BaseController
{
    //
    // Instance Attributes
    //

    private Context context;
    /**
     * Issues the wallet request in loadPagerData; created once per controller in the constructor.
     */
    private MyWalletProtocol protocol;

    //余额
    private TextView txtTotalBalance;
    //充值
    private TextView txtTotalRecharge;
    //提现
    private TextView txtTotalPayment;
    //总收入
    private TextView txtTotalIncome;
    /**
     * Total spending label, filled from the item's totalExpends value.
     */
    private TextView txtTotalExpends;
    /**
     * Latest wallet response. It is reassigned only when loadDataFromNetWork returns, so an
     * exception leaves the previous value in place.
     */
    private MyWalletBean bean;

    /**
     * Clickable balance row that opens the balance detail screen.
     */
    private LinearLayout balanceLine;

    //充值按钮
    private TextView mTv_recharge;

    //提现按钮
    private TextView mTv_withdraw;

    //温馨提示
    private ImageView mIv_tip;

    //佣金相关
    private TextView mTv_last, mTv_total;

    public MyWalletController(Context context)
    {
        super(context);
        this.context = context;
        protocol = new MyWalletProtocol(context);
    }

    @Override
    public View initSuccessView()
    {
        // Inflates through the stored context rather than the base mLayoutInflater. Every view
        // looked up here is used later by bindDataToSuccessView or initEvent.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_my_wallet, null);
        balanceLine = (LinearLayout) view.findViewById(R.id.my_wallet_acitivity_line_balance);
        mTv_recharge = (TextView) view.findViewById(R.id.wallet_tv_recharge);
        mTv_withdraw = (TextView) view.findViewById(R.id.wallet_tv_cash);
        txtTotalBalance = (TextView) view.findViewById(R.id.my_wallet_activity_txt_total_balance);
        txtTotalIncome = (TextView) view.findViewById(R.id.my_wallet_activity_txt_total_income);
        txtTotalPayment = (TextView) view.findViewById(R.id.my_wallet_activity_txt_total_withdraw_cash);
        txtTotalRecharge = (TextView) view.findViewById(R.id.my_wallet_activity_txt_total_recharge);
        txtTotalExpends = (TextView) view.findViewById(R.id.my_wallet_activity_txt_total_pay);
        mIv_tip = (ImageView) view.findViewById(R.id.wallet_iv_tip);
        mTv_last = (TextView) view.findViewById(R.id.wallet_tv_last);
        mTv_total = (TextView) view.findViewById(R.id.wallet_tv_total);
        return view;
    }

    @Override
    public int loadPagerData()
    {
        // The initial 0 is always overwritten: success when a bean with a non-null item returns,
        // empty when either is null, and failed on any exception.
        int state = 0;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());

        try
        {
            bean = protocol.loadDataFromNetWork(param);
            if (bean != null && bean.getItem() != null)
            {
                state = STATE_PAGER_LOAD_SUCCESS;
            }
            else
            {
                state = STATE_PAGER_LOAD_EMPTY;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            state = STATE_PAGER_LOAD_FAILED;
        }
        return state;
    }

    @Override
    public void bindDataToSuccessView()
    {
        super.bindDataToSuccessView();
        // Assumes the load reported success, since item is dereferenced without a null check.
        MyWalletBean.Item item = bean.getItem();
        // Each field is set only when its value is non-empty, so blank or null values leave
        // whatever text the layout already holds.
        if (!TextUtils.isEmpty(item.getBalance()))
        {
            // Only the balance gets the 元 unit appended, e.g. "12.50" shows as "12.50元"; the other
            // figures are shown as received.
            txtTotalBalance.setText(item.getBalance() + "元");
        }
        String recharge = item.getRecharge();
        if (!TextUtils.isEmpty(recharge))
        {
            txtTotalRecharge.setText(recharge);
        }
        String payment = item.getPayment();
        if (!TextUtils.isEmpty(payment))
        {
            txtTotalPayment.setText(payment);
        }
        String totalIncome = item.getTotalIncome();
        if (!TextUtils.isEmpty(totalIncome))
        {
            txtTotalIncome.setText(totalIncome);
        }
        String totalExpends = item.getTotalExpends();
        if (!TextUtils.isEmpty(totalExpends))
        {
            txtTotalExpends.setText(totalExpends);
        }
        String lastCommission = item.getLastCommission();

        if (!TextUtils.isEmpty(lastCommission))
        {
            mTv_last.setText(lastCommission);
        }

        String totalCommission = item.getTotalCommission();
        if (!TextUtils.isEmpty(totalCommission))
        {
            mTv_total.setText(totalCommission);
        }
    }

    public void onResume(){
    	// Re-runs the load cycle on resume, so the figures are fetched again after the user comes
    	// back from the recharge, withdraw or detail screens opened below.
    	this.triggerLoadData();
    }
    
    @Override
    public void initEvent()
    {
        balanceLine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent intent = new Intent(context, BalanceDetailActivity.class);
            	context.startActivity(intent);
            }
        });

        mTv_withdraw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	String bankType = UserBean.getInstance().getBankType();
                String bankAccount = UserBean.getInstance().getBankAccount();
                String bankAccountName = UserBean.getInstance().getBankAccountName();
            	// All three bank details are required. If StringUtils reports any of them empty,
            	// the user is sent to AuthenticationActivity instead of the withdrawal screen.
            	if(StringUtils.isEmpty(bankType)||StringUtils.isEmpty(bankAccount)||StringUtils.isEmpty(bankAccountName))
            	{   
	            	Intent intent = new Intent(context,AuthenticationActivity.class);
	            	context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context,WithdrawCashActivity.class);
	            	// Passes the balance string from the last loaded bean as the money extra, so
	            	// bean must already hold an item when this is clicked.
	            	intent.putExtra("money",bean.getItem().getBalance());
	            	context.startActivity(intent);
            	}
            }
        });

        mTv_recharge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context,
                        RechargeActivity.class);
                context.startActivity(intent);
            }
        });

        //温馨提示
        mIv_tip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap inflates a fresh tip view and a new dialog; touching outside the dialog
                // dismisses it.
                View tipView = mLayoutInflater.inflate(R.layout.dialog_wallet_tip, null);
                CustomDialog customDialog = new CustomDialog(context, tipView, R.style.DialogTheme);
                customDialog.setCanceledOnTouchOutside(true);
                customDialog.show();
            }
        });
    }
}
