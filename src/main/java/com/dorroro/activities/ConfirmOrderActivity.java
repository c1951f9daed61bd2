/*
 * Confirms an order in one of two modes, picked by the "showType" extra. The full order mode shows
 * payment, invoice, coupon and commission rows; the resource mode sends only contact, quantity and
 * remark. Product, price and contact data arrive as intent extras in initData. Choices made on
 * other screens arrive as EventBus events in the @Subscribe methods, which fill fields such as
 * contactsId, billId, coupon and isPayOnline for the confirm buttons to read later. An order goes
 * from btnConfirm to the pay-type dialog, then for balance payment through checkData and
 * authPayPassword, and ends in commitOrder, which posts everything and, by the server's reply
 * code, starts Alipay or opens the order list.
 */
package com.dorroro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.AliyOrderBean;
import com.dorroro.beans.BillBean;
import com.dorroro.beans.ContactBean;
import com.dorroro.beans.CouponBean;
import com.dorroro.beans.PayTypeBean;
import com.dorroro.beans.UserBean;
import com.dorroro.interfaces.PayType;
import com.dorroro.interfaces.SuccessCallBack;
import com.dorroro.protocal.CouponProtocol;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.AliyPay;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.MD5Utils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;
import com.dorroro.views.LockHintDialog;
import com.dorroro.views.PayDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity {
    private final static String TAG = ConfirmOrderActivity.class.getSimpleName();

    /**
     * These are the values of the "showType" extra. initData uses ORDER_CONFIRM when the extra is
     * missing and treats every other value, RESOURCE_CONFIRM included, as resource mode.
     */
    public static final int RESOURCE_CONFIRM = 4;
    public static final int ORDER_CONFIRM = 8;

    public static String customer_name = "";

    private TextView txtBack, txtProductName, txtTotalPrice, txtPrice;
    private TextView txtBillTypeHint, txtBillInfoHint,txtCouponPriceHint;
    private TextView txtCoupon, txtCouponHint, txtPriceHint,txtAmount;
    private TextView txtContactHint, txtContactName, txtContactPhone, txtContactAddress;
    private TextView txtPayTypeHint,titleTv,txtBrokerage;
    private EditText edRemark;

    private View line01, line02, line03, line04, line05;

    private LinearLayout lineBill, lineCoupon, linePayType, confirmOrder,moneyLL,commissionLL;
    private LinearLayout lineCouponHint;
    private RelativeLayout confirmRes, relativeContact;

    private Button btnConfirm, btnAliPay, btnPayBalance, btnPayAfter;

    private ImageView imgProduct;

    /**
     * Sent as-is as the "isNeedBill" request parameter; onItem switches it between "0" and "1".
     */
    private String isNeedBill = "0";
    /**
     * Payment mode chosen through PayTypeSelectActivity. "0" means pay online, so confirming opens
     * the pay-type dialog; "1" submits at once with payType "3". It starts at "0", so online
     * payment is assumed until a PayTypeBean event changes it.
     */
    private String isPayOnline = "0";

    /**
     * billId and billType are set by onItem. billInfo starts as the intent extra, and
     * onContactSelected replaces it. payType holds the code of the last chosen payment path;
     * commitOrder sends it and its callback reads it again to choose Alipay or the order list.
     */
    private String billId, payType, invokeTitle, billType, billInfo, productIds, detailIds, amount, productName;
    private String settlePrice, contactsId,employee,totalPrice;
    /**
     * Optional; commitOrder adds it to the request only when it is non-empty.
     */
    private String orderIds= "";
    /**
     * isNeed decides whether commitOrder attaches billId and prefixes billInfo. isUseCoupon
     * decides whether the stored coupon's ids are sent.
     */
    private boolean isNeed,isUseCoupon;

    private boolean isInputComplete;
    /**
     * Passed to PayTypeSelectActivity as the current choice; onPayTypeSelect keeps it in step with
     * isPayOnline.
     */
    private boolean isOnlinePay = true;
    /**
     * initData clears this flag when the computed commission is negative. Once it is false,
     * btnConfirm refuses to submit, and nothing in this class sets it back to true.
     */
    private boolean isLegal = true;

    private BillBean.Item billBean;
    private CouponBean.Item coupon;
    private AlertDialog dlPayTypeSelect;
    private PayDialog mPayDialog;
    private LockHintDialog mLockHintDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // The matching unregister is in onDestroy. Without it, the bus would keep a reference to
        // this activity after it is finished.
        EventBus.getDefault().register(this);

        // The order of these calls matters: initData and initEvent use the views and dialogs that
        // initView creates.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.confirm_order_activity_txt_back);
        txtAmount = (TextView) findViewById(R.id.confirm_order_activity_txt_amount);
        txtBrokerage = (TextView) findViewById(R.id.confirm_order_activity_txt_brokerage);


        txtCouponHint = (TextView) findViewById(R.id.confirm_order_activity_txt_coupon_hint);
        txtPriceHint = (TextView) findViewById(R.id.confirm_order_activity_txt_price_hint);
        txtProductName = (TextView) findViewById(R.id.confirm_order_activity_txt_product_name);
        txtTotalPrice = (TextView) findViewById(R.id.confirm_order_activity_txt_total_price);
        txtCoupon = (TextView) findViewById(R.id.confirm_order_activity_txt_coupon);
        txtPrice = (TextView) findViewById(R.id.confirm_order_activity_txt_price);
        txtBillInfoHint = (TextView) findViewById(R.id.confirm_order_activity_txt_bill_info_hint);
        txtBillTypeHint = (TextView) findViewById(R.id.confirm_order_activity_txt_bill_type_hint);
        txtCouponPriceHint = (TextView) findViewById(R.id.confirm_order_activity_txt_coupon_price_hint);
        txtPayTypeHint = (TextView) findViewById(R.id.confirm_order_activity_txt_pay_type_hint);
        txtContactName = (TextView) findViewById(R.id.activity_confirm_order_txt_contact_name);
        txtContactPhone = (TextView) findViewById(R.id.activity_confirm_order_txt_contact_phone);
        txtContactAddress = (TextView) findViewById(R.id.activity_confirm_order_txt_contact_address);
        txtContactHint = (TextView) findViewById(R.id.activity_confirm_order_txt_contact_hint);
        edRemark = (EditText) findViewById(R.id.confirm_order_activity_ed_remark);

        imgProduct = (ImageView) findViewById(R.id.confirm_order_activity_img_product);

        btnConfirm = (Button) findViewById(R.id.confirm_order_activity_btn_confirm);

        lineBill = (LinearLayout) findViewById(R.id.confirm_order_activity_line_need_bill);
        lineCoupon = (LinearLayout) findViewById(R.id.confirm_order_activity_line_coupon);
        // The coupon row starts disabled, so its click listener cannot fire. checkCoupon enables
        // it only when the server reports at least one usable coupon.
        lineCoupon.setEnabled(false);
        lineCouponHint = (LinearLayout) findViewById(R.id.confirm_order_activity_line_coupon_hint);

        relativeContact = (RelativeLayout) findViewById(R.id.activity_confirm_order_relative_contact);

        linePayType = (LinearLayout) findViewById(R.id.confirm_order_activity_line_pay_type);

        titleTv = (TextView)findViewById(R.id.confirm_order_activity_title_tv);

        line01 = findViewById(R.id.confirm_diving_line01);
        line02 = findViewById(R.id.confirm_diving_line02);
        line03 = findViewById(R.id.confirm_diving_line03);
        line04 = findViewById(R.id.confirm_diving_line04);
        line05 = findViewById(R.id.confirm_diving_line05);
        //资源及订单切换
        confirmRes = (RelativeLayout) findViewById(R.id.activity_confirm_resource);
        confirmOrder = (LinearLayout) findViewById(R.id.activity_confirm_order);
        moneyLL = (LinearLayout) findViewById(R.id.amount_goods_money_ll);
        commissionLL = (LinearLayout) findViewById(R.id.amount_goods_commission_ll);


        // 选择支付方式
        View pwView = LayoutInflater.from(this).inflate(R.layout.pay_online_select_windows, null, false);
        btnAliPay = (Button) pwView.findViewById(R.id.pay_online_select_windows_aliypay);
        btnPayBalance = (Button) pwView.findViewById(R.id.pay_online_select_windows_balance_pay);
        btnPayAfter = (Button) pwView.findViewById(R.id.pay_online_select_windows_pay_after);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        pwView.setLayoutParams(params);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(pwView);

        dlPayTypeSelect = builder.create();
        Window dialogWindow = dlPayTypeSelect.getWindow();

        // The window attributes are changed after create(), so the dialog spans the full screen
        // width and is anchored to the bottom edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);


        // These dialogs are shared by the asynchronous callbacks below. loadingDialog is shown
        // before each request and dismissed in that request's callback.
        loadingDialog = new LoadingDialog(this);
        mPayDialog = new PayDialog(this);
        mLockHintDialog = new LockHintDialog(this);
    }

    @SuppressWarnings("ResourceAsColor")
    private void initData() {
        int showType =0;
        Intent intent = getIntent();
        // If the extra is missing, this falls back to ORDER_CONFIRM, the full order layout.
        showType = intent.getIntExtra("showType", ORDER_CONFIRM);
        detailIds = getIntent().getStringExtra("productDIds");
        productIds = getIntent().getStringExtra("productIds");
        amount = getIntent().getStringExtra("num");
        totalPrice = getIntent().getStringExtra("totalPrice");
        productName = getIntent().getStringExtra("name");
        billInfo = getIntent().getStringExtra("billInfo");
        settlePrice = getIntent().getStringExtra("settlePrice");
        String path = getIntent().getStringExtra("path");

        String contactName = getIntent().getStringExtra("contactName");
        String contactPhone = getIntent().getStringExtra("contactPhone");
        String contactAddre = getIntent().getStringExtra("contactAddre");
        employee = getIntent().getStringExtra("employee");
        String contactIds = getIntent().getStringExtra("contactIds");
        orderIds = getIntent().getStringExtra("orderIds");

        // contactsId stays null when no contact id is passed. Both confirm handlers then refuse to
        // submit until onContactSelected fills it in.
        if (!TextUtils.isEmpty(contactIds)) contactsId = contactIds;

        if (TextUtils.isEmpty(contactName)) {
            txtContactHint.setVisibility(View.VISIBLE);
        } else {
            txtContactHint.setVisibility(View.GONE);
            txtContactName.setText(contactName);
            txtContactPhone.setText(contactPhone);
            txtContactAddress.setText(contactAddre);
        }
        // Order mode shows every row and divider and starts the coupon query. Coupons are never
        // queried in resource mode.
        if(showType ==ORDER_CONFIRM){
            linePayType.setVisibility(View.VISIBLE);
            lineBill.setVisibility(View.VISIBLE);
            lineCoupon.setVisibility(View.VISIBLE);
            moneyLL.setVisibility(View.VISIBLE);
            commissionLL.setVisibility(View.VISIBLE);
            confirmOrder.setVisibility(View.VISIBLE);
            confirmRes.setVisibility(View.GONE);

            line01.setVisibility(View.VISIBLE);
            line02.setVisibility(View.VISIBLE);
            line03.setVisibility(View.VISIBLE);
            line04.setVisibility(View.VISIBLE);
            line05.setVisibility(View.VISIBLE);
            checkCoupon();

            //获取佣金
            if (TextUtils.isEmpty(employee)) {
                // The commission is the sale total minus the settle price times the quantity. For
                // example, totalPrice "100", settlePrice "30" and num "2" give 100 - 60 = 40,
                // shown as "40.00". With settlePrice "60" the result is -20, which marks the order
                // illegal. The cap at tPrice only takes effect when the settle price is negative.
                // totalPrice and amount must be numeric strings here, because parse errors are not
                // caught.
                float tPrice = Float.parseFloat(totalPrice);
                float setPrice = TextUtils.isEmpty(settlePrice) ? 0 : Float.parseFloat(settlePrice);
                int num = Integer.parseInt(amount);
                float brokerage = tPrice - num * setPrice;
                if (brokerage > tPrice) {
                    brokerage = tPrice;
                }
                String formatBrokerage = String.format("%.2f", brokerage);
                txtBrokerage.setText(formatBrokerage);
                if (brokerage < 0 ){
                    isLegal = false;
                }
            } else {
                // A non-empty employee extra is shown as given instead of the computed value, and
                // isLegal stays true.
                txtBrokerage.setText(employee);
            }
            titleTv.setText("确认订单");
        }else{

            // In any other mode the payment, invoice, coupon and commission rows are hidden, and
            // the resource submit row replaces the order submit row.
            line01.setVisibility(View.GONE);
            line02.setVisibility(View.GONE);
            line03.setVisibility(View.GONE);
            line04.setVisibility(View.GONE);
            line05.setVisibility(View.GONE);
            linePayType.setVisibility(View.GONE);
            lineBill.setVisibility(View.GONE);
            lineCoupon.setVisibility(View.GONE);
            moneyLL.setVisibility(View.GONE);
            commissionLL.setVisibility(View.GONE);
            confirmOrder.setVisibility(View.GONE);
            confirmRes.setVisibility(View.VISIBLE);


            titleTv.setText("资源确认");
        }




        // The image path extra is joined to the server base before Picasso loads it; if loading
        // fails, picture2 is shown instead.
        path=new StringBuffer().append("https://www.orderhub.example").append(path).toString();
        Picasso.with(this).load(path).error(R.mipmap.picture2).into(imgProduct);
        txtAmount.setText("X" + amount);
        txtProductName.setText(productName);
        txtTotalPrice.setText(totalPrice);
        txtPriceHint.setText(totalPrice);
        // The settle price is shown with two decimals only when the extra is present; otherwise
        // its view is removed from the layout.
        if (!TextUtils.isEmpty(settlePrice)) {
            txtPrice.setVisibility(View.VISIBLE);
            txtPrice.setText(String.format("%.2f", Float.parseFloat(settlePrice)));
        } else txtPrice.setVisibility(View.GONE);

    }

    private void initEvent() {
        // Pay dialog callbacks work as follows. A forgotten password opens SetPayPasswordActivity
        // with page type 2. A typed password goes to authPayPassword. A lock closes the pay dialog
        // and shows the lock hint.
        mPayDialog.setOnCallBack(new PayDialog.OnCallBack() {
            @Override
            public void onForgotPasswordListener() {
                Intent intent = new Intent(ConfirmOrderActivity.this, SetPayPasswordActivity.class);
                intent.putExtra("pay_psw_pager_type", 2);
                startActivity(intent);
            }

            @Override
            public void onAuthPayPassword(String password) {
                authPayPassword(password);
            }

            @Override
            public void onPayPswLocked() {
                mPayDialog.dismiss();
                mLockHintDialog.show();
            }
        });
        confirmRes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resource submission needs only a selected contact. It sends product ids, detail
                // ids, quantity and contact, and adds the remark only when it is not empty.
                if (TextUtils.isEmpty(contactsId)) {
                    ToastUtils.showToast("请选择联系人！", ConfirmOrderActivity.this);
                }else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("sessionKey", UserBean.getInstance().getSessionKey());
                    params.put("productIds", productIds);
                    params.put("detailIds", detailIds);
                    params.put("num", amount);
                    params.put("contactsId", contactsId);
                    String remark = edRemark.getText().toString();
                    if (!TextUtils.isEmpty(remark)) params.put("remark", remark);
                    final String url = "https://www.orderhub.example/api/intentionOrder/saveOffer";
                    final GeneralProtocol protocol = new GeneralProtocol(MyApplication.getContext(), url);
                    loadingDialog.freedomShow();
                    protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
                        @Override
                        public void onSuccess(String jsonString) {
                            LogUtils.d("资源订单，jsonString == " + jsonString);
                            try {
                                JSONObject object = new JSONObject(jsonString);
                                String code = object.getString("code");
                                String msg = object.getString("msg");
                                // The server's msg is shown for every reply that parses. Code "0"
                                // opens MyOrderActivity with isResource set and closes this
                                // screen; code "-1" passes msg to protocol.relogin.
                                ToastUtils.showToast(msg, MyApplication.getContext());
                                if ("0".equals(code)) {
                                    Intent intent = new Intent(ConfirmOrderActivity.this, MyOrderActivity.class);
                                    intent.putExtra("isResource",true);
                                    startActivity(intent);
                                    finish();
                                } else if ("-1".equals(code)) {
                                    protocol.relogin(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast("数据解析出现问题，提交资源订单失败", MyApplication.getContext());
                            }
                            // This dismiss sits after the try block, so the loading dialog closes
                            // whether parsing worked or failed.
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFails(IOException e) {
                            ToastUtils.showToast("提交资源订单失败", MyApplication.getContext());
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
        txtBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: illegal commission first, then pay type, then
                // contact. Online payment ("0") opens the chooser, which sets payType and
                // continues from there. Any other value submits at once with payType "3".
                if (!isLegal){
                    ToastUtils.showToast("售价小于成本价，订单不合法，无法提交！",ConfirmOrderActivity.this);
                }else if (TextUtils.isEmpty(isPayOnline)) {
                    ToastUtils.showToast("请选择支付类型！", ConfirmOrderActivity.this);
                } else if (TextUtils.isEmpty(contactsId)) {
                    ToastUtils.showToast("请选择联系人！", ConfirmOrderActivity.this);
                } else if ("0".equals(isPayOnline)) {
                    dlPayTypeSelect.show();
                } else {
                    payType = "3";
                    commitOrder();
                }
            }
        });

        lineBill.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current invoice labels are passed as extras. onItem is where a BillBean.Item
                // event later rewrites these labels.
                Intent intent = new Intent(ConfirmOrderActivity.this, BillActivity.class);
                intent.putExtra("billType", txtBillTypeHint.getText().toString());
                intent.putExtra("billInfo", txtBillInfoHint.getText().toString());
                startActivity(intent);
            }
        });

        lineCoupon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalPrice is passed along. A coupon arriving as a CouponBean.Item event is
                // applied in onCouponCheck.
                Intent intent = new Intent(ConfirmOrderActivity.this, CouponSelectActivity.class);
                intent.putExtra("price",totalPrice);
                startActivity(intent);
            }
        });

        relativeContact.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected contact arrives as a ContactBean.Item event in onContactSelected,
                // which sets contactsId.
                Intent intent = new Intent(ConfirmOrderActivity.this, SelectContactActivity.class);
                startActivity(intent);
            }
        });

        linePayType.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmOrderActivity.this, PayTypeSelectActivity.class);
                intent.putExtra("isOnlinePay", isOnlinePay);
                startActivity(intent);
            }
        });

        btnAliPay.setOnClickListener( new View.OnClickListener() {//支付宝
            @Override
            public void onClick(View v) {
                // Each pay-type button closes the chooser and records its own code before
                // continuing: "0" here, "2" for balance payment and "1" for pay-after.
                dlPayTypeSelect.dismiss();
                payType = "0";
                commitOrder();
            }
        });

        btnPayBalance.setOnClickListener( new View.OnClickListener() {//金额支付
            @Override
            public void onClick(View v) {
                dlPayTypeSelect.dismiss();
                payType = "2";
                SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(MyApplication.getContext());
                // Balance payment first checks a stored lockout. If record_time exists and more
                // than 60000 ms have passed since it, the remaining attempts count is reset to 3.
                // For example, record_time set 70 seconds ago with a count of 0 is reset to 3 and
                // the flow continues. A count still at 0 shows the lock hint instead.
                long recordTime = sharePrefUtil.getLong("record_time", -1);
                if (recordTime != -1) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - recordTime > 60000L) {
                        sharePrefUtil.putInt("pay_psw_count", 3);
                    }
                }
                if (sharePrefUtil.getInt("pay_psw_count", 3) == 0) {
                    mLockHintDialog.show();
                } else {
                    // checkData asks the server whether a payment password exists, before any
                    // password is requested.
                    checkData();
                }
            }
        });

        btnPayAfter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlPayTypeSelect.dismiss();
                payType = "1";
                commitOrder();
            }
        });
    }

    private void authPayPassword(String psw) {
        MD5Utils md5Utils = new MD5Utils();
        // The typed password is hashed with MD5 and its hex digest lower-cased, so only the digest
        // is sent in the "passWord" parameter.
        String lowerCasePsw = md5Utils.getMD5ofStr(psw).toLowerCase();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("passWord", lowerCasePsw);
        final String url = "https://www.orderhub.example/api/user/authPayPassWord";
        final GeneralProtocol protocol = new GeneralProtocol(ConfirmOrderActivity.this, url);

        loadingDialog.freedomShow();

        // Hides the soft keyboard used for the password entry before the request starts.
        dismissInput();
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Code "0" goes straight on to commitOrder while the loading dialog is still
                    // shown; commitOrder reuses it. Code "1" marks the password wrong and clears
                    // the entry. Codes "-1" and "2" close the dialog and trigger a relogin.
                    if ("0".equals(code)) {
                        commitOrder();
                    } else if ("1".equals(code)) {
                        if (mPayDialog != null) {
                            mPayDialog.showError();
                            mPayDialog.clearPassword();
                        }
                        loadingDialog.dismiss();
                    } else if ("-1".equals(code) || "2".equals(code)) {
                        loadingDialog.dismiss();
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("系统忙，验证密码失败", ConfirmOrderActivity.this);
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("系统忙，验证密码失败", ConfirmOrderActivity.this);
            }
        });
    }

    private void dismissInput() {
        InputMethodManager virtualInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard state. HIDE_NOT_ALWAYS lets it hide only when it
        // was not forced open.
        virtualInput.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Subscribe
    public void onCouponCheck(CouponBean.Item item){
        LogUtils.d(TAG,"onCouponCheck");
        // Applies a chosen coupon. It stores the item for commitOrder, sets isUseCoupon, shows the
        // coupon amount and recomputes the commission with the coupon added back.
        if(item !=null){
            txtCouponPriceHint.setText("已抵用"+item.getCouponsPrice()+"元");
            coupon =item;
            isUseCoupon =true;
            txtCoupon.setText(item.getCouponsPrice());
            lineCouponHint.setVisibility(View.VISIBLE);

            float tPrice = Float.parseFloat(totalPrice);
            float couponPrice = Float.parseFloat(item.getCouponsPrice());
            float settleP = 0;
            if (!TextUtils.isEmpty(settlePrice)) settleP = Float.parseFloat(settlePrice);
            int num = Integer.parseInt(amount);

            // For example, total 100, settle 30, num 2 and coupon 10 give 100 - 60 + 10 = 50. With
            // settle 60 the result is -10, clamped to 0, and any value at or above the total is
            // capped at the total. isLegal is not changed here, so an order already marked illegal
            // stays blocked.
            if (TextUtils.isEmpty(employee)) {
                float brokerage = tPrice - num * settleP + couponPrice;
                if (brokerage >= tPrice) {
                    brokerage = tPrice;
                }else if(brokerage<0 ){
                    brokerage =0;
                }
                txtBrokerage.setText(String.format("%.2f", brokerage));
            }else{
                // With an employee value, the coupon amount is simply added to it; for example,
                // "20" and coupon "10" show "30.00".
                float money = Float.parseFloat(employee) + Float.parseFloat(item.getCouponsPrice());
                txtBrokerage.setText(String.format("%.2f",money));
            }
        }
    }

    private void checkData() {
        loadingDialog.freedomShow();
        final HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        final String url = "https://www.orderhub.example/api/user/havePayPassWord";
        final GeneralProtocol protocol = new GeneralProtocol(ConfirmOrderActivity.this, url);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // Dismissed first because every branch below either shows another dialog or ends
                // the flow.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    // result "0" means no payment password is set, so SetPayPasswordActivity opens
                    // with page type 0. result "1" shows the pay dialog with the total, and the
                    // password typed there flows to authPayPassword.
                    if ("0".equals(result)) {
                        Intent intent = new Intent(ConfirmOrderActivity.this, SetPayPasswordActivity.class);
                        intent.putExtra("pay_psw_pager_type", 0);
                        startActivity(intent);
                    } else if ("1".equals(result)) {
                        mPayDialog.setPayMoney("￥ " + totalPrice);
                        mPayDialog.show();
                    }
                    // code is checked separately from result, so a relogin can follow either
                    // result branch.
                    if ("-1".equals(code) || "2".equals(code)) {
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("系统忙，确认支付信息失败", ConfirmOrderActivity.this);
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("系统忙，确认支付信息失败", ConfirmOrderActivity.this);
            }
        });
    }

    @Subscribe
    public void onItem(BillBean.Item bean) {
        String msg = "onItem：" + bean.getBillName()+"==="+bean.getBillId()+"==="+
                bean.getInvokeTitle()+"==="+bean.getTaxRate();
        LogUtils.d(TAG,msg);
        if(bean !=null){
            // A bill item with a non-empty billId turns invoicing on and keeps its invoice title
            // as billType for commitOrder. An empty billId turns invoicing off and clears the
            // labels. billType and billBean keep their old values, which commitOrder ignores while
            // isNeed is false.
            if (!TextUtils.isEmpty(bean.getBillId())) {
                isNeed = true;
                isNeedBill = "1";
                billBean = bean;
                billId = bean.getBillId();
                txtBillInfoHint.setText(bean.getInvokeTitle());
                txtBillTypeHint.setText(bean.getBillName());
                billType=bean.getInvokeTitle();
            } else {
                isNeed = false;
                isNeedBill = "0";
                billId = "";
                txtBillTypeHint.setText("");
                txtBillInfoHint.setText("");
            }
        }
    }


    @Subscribe
    public void onPayTypeSelect(PayTypeBean event){
        LogUtils.d(TAG,"onPayTypeSelect");
        if(event !=null){
            txtPayTypeHint.setText(event.getPayTyeName());
            // Only types 0 and 1 change the state. Any other value updates the label but leaves
            // isPayOnline and isOnlinePay unchanged.
            switch (event.getPayType()){
                case 0: isPayOnline="0";isOnlinePay=true;break;
                case 1: isPayOnline="1";isOnlinePay=false;break;
            }
        }
    }

    @Subscribe
    public void onContactSelected(ContactBean.Item event){
        LogUtils.d(TAG,"onContactSelected");
        if(event != null){
            txtContactName.setText(event.getUserName());
            txtContactPhone.setText(event.getMobile());
            // contactsId is the value both confirm handlers require before submitting.
            contactsId = event.getIds();
            txtContactAddress.setText(event.getAddress());
            txtContactHint.setVisibility(View.GONE);
            // Replaces the billInfo extra with the contact joined by commas. For example, user A,
            // address B and mobile C give "A,B,C".
            billInfo = new StringBuffer().append(event.getUserName())
                    .append(",").append(event.getAddress())
                    .append(",")
                    .append(event.getMobile()).toString();
        }
    }

    private void commitOrder() {
        // Builds the saveOrder request from state gathered from the intent, the events and the
        // pay-type buttons, so payType must be set before this is called.
        String remark = edRemark.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        String sentBillInfo = billInfo;

        // With an invoice, billInfo is prefixed by billType. For example, billType "T" and
        // billInfo "A,B,C" send "T,A,B,C".
        if (isNeed) {
            params.put("billId", billId);
            sentBillInfo = billType+ "," + billInfo;
        }
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("productIds", productIds);
        params.put("detailIds", detailIds);
        params.put("num", amount);
        params.put("totalPrice", totalPrice);
        params.put("payType", payType);
        params.put("remark", remark);
        params.put("isNeedBill", isNeedBill);
        params.put("billInfo", sentBillInfo);
        params.put("contactsId", contactsId);
        params.put("customerId", UserBean.cid);

        if (!TextUtils.isEmpty(orderIds)) {
            params.put("orderIds", orderIds);
        }

        LogUtils.d(TAG,"打印出来看一下是否为空 "+UserBean.cid);

        // coupon is set whenever isUseCoupon is true, because onCouponCheck stores the item before
        // it sets the flag.
        if(isUseCoupon){
            params.put("isUseCoupons","1");
            params.put("couponsId",coupon.getIds());
        }else{
            params.put("isUseCoupons","0");
        }

        // The loading dialog may already be showing from authPayPassword, so it is shown only when
        // hidden. The pay dialog is closed if the password path left it open.
        if (!loadingDialog.isShowing()) {
            loadingDialog.freedomShow();
        }
        if (mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }

        CommitOrderProtocol commitOrderProtocol = new CommitOrderProtocol(this);
        commitOrderProtocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // Only a non-empty response is parsed and followed by the dismiss below.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        LogUtils.d("orderCommit", object.toString());
                        String code = object.getString("code");

                        // On code "0" with Alipay (payType "0"), the orderNo of the first element
                        // in the item array is used to start payment. A successful payment returns
                        // RESULT_OK and closes the screen. Other pay types go straight to
                        // MyOrderActivity.
                        if ("0".equals(code)) {
                            JSONArray item = object.getJSONArray("item");
                            if ("0".equals(payType)) {
                                String orderNo = item.getJSONObject(0).getString("orderNo");
                                AliyOrderBean bean = new AliyOrderBean(PayType.PAY, productName, "在线支付", totalPrice, orderNo);
                                AliyPay pay = new AliyPay(ConfirmOrderActivity.this, bean);
                                pay.pay(new SuccessCallBack() {
                                    @Override
                                    public void onSuccess(boolean isSuccess) {
                                        if (isSuccess) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                Intent intent = new Intent(ConfirmOrderActivity.this, MyOrderActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else if ("1".equals(code)) {
                            // Code "1" is a rejection from the server: its msg is shown and the
                            // confirm button is enabled again.
                            String msg = object.getString("msg");
                            ToastUtils.showToast(msg, ConfirmOrderActivity.this);
                            btnConfirm.setEnabled(true);
                        } else if ("-1".equals(code) || "2".equals(code)) {//未登录或者登录过期
                            // Clears the stored login data and restarts MainActivity with
                            // FLAG_ACTIVITY_CLEAR_TASK.
                            LoginUtils.clear();
                            Intent intent = new Intent(ConfirmOrderActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast("系统忙，订单提交失败", ConfirmOrderActivity.this);
                        btnConfirm.setEnabled(true);
                    }

                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("系统忙，订单提交失败", ConfirmOrderActivity.this);
            }
        });
    }

    /**
     * A subclass of BaseProtocal that supplies the saveOrder address through protocalUrl.
     * processJson returns null; commitOrder reads the raw string in its NetworkCallback instead.
     */
    class CommitOrderProtocol extends BaseProtocal {

        public CommitOrderProtocol(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            return "https://www.orderhub.example/api/order/saveOrder";
        }

        @Override
        public Object processJson(String jsonString) {
            return null;
        }
    }

    private void checkCoupon(){
        // Requests the first page of at most 10 coupons with status "1". It runs on a background
        // thread with AsyncTask and counts the usable ones in onPostExecute on the main thread.
        // Any exception leaves bean null, so the hint stays unchanged and the row stays disabled.
        // Coupons beyond the first 10 are never counted.
        HashMap<String,String> param =new HashMap<>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        param.put("pageNumber", "1");
        param.put("status", "1");
        param.put("pageSize", "10");
        new AsyncTask<HashMap<String, String>, Void, CouponBean>() {
            @Override
            protected CouponBean doInBackground(HashMap<String, String>... params) {
                CouponBean bean = null;
                CouponProtocol protocol = new CouponProtocol(ConfirmOrderActivity.this);
                try {
                    bean = protocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }
            @Override
            protected void onPostExecute(CouponBean couponBean) {
                super.onPostExecute(couponBean);
                if (couponBean != null && couponBean.getItem() != null) {
                    int count = couponFilter(couponBean.getItem());
                    if (count > 0) {
                        txtCouponHint.setText(count+"张可用");
                        txtCouponHint.setBackgroundResource(R.drawable.coupon_is_available_txt_on_shape);
                        lineCoupon.setEnabled(true);
                    } else {
                        txtCouponHint.setText("无可用");
                        txtCouponHint.setBackgroundResource(R.drawable.coupon_is_available_txt_shape);
                        lineCoupon.setEnabled(false);
                        isUseCoupon=false ;
                    }

                }
            }
        }.execute(param);
    }
    //优惠券过滤
    private int couponFilter(ArrayList<CouponBean.Item> items){
        // A type "2" coupon needs a consumePrice threshold and counts only when totalPrice is
        // strictly greater. For example, a total of 100 with threshold 50 counts, but threshold
        // 100 does not. A type "2" coupon with an empty threshold is skipped, and all other types
        // always count. Only the size of the list is returned.
        int size =items.size();
        ArrayList<CouponBean.Item> usable =new ArrayList<>();
        for(int i=0 ;i <size ;i++){
            if("2".equals(items.get(i).getType())){
                String consumePrice =items.get(i).getConsumePrice();
                if (!TextUtils.isEmpty(consumePrice) ){
                    float orderPrice = Float.parseFloat(totalPrice);
                    float couponLimit =Float.parseFloat(consumePrice);
                    if(orderPrice >couponLimit){
                        usable.add(items.get(i));
                    }
                }
            }else{
                usable.add(items.get(i));
            }
        }
        return  usable.size();
    }

    public void onEventMainThread(BillBean.Item event){
        String msg = "onEventMainThread收到了消息：" + event.getBillName()+"==="+event.getBillId()+"==="+
                event.getInvokeTitle()+"==="+event.getTaxRate();
        LogUtils.d(TAG,msg);
        ToastUtils.showToast("检测eventBus中是否接收到消息 ",this);
    }

}
