/*
 * Shows the details of one order and lets the user act on it. The constructor stores the order id
 * and requires the context to be an Activity. loadPagerData fetches an OrderDetailBean for that
 * id, and bindDataToSuccessView derives prices and commission, splits the comma-separated billing
 * field into contact and invoice labels, and maps payment and handling codes to text. It also
 * decides which of the complete, pay-now and cancel buttons appear. The click handlers in
 * initEvent read the same bean to open the progress or cancel screens, start an AliyPay payment,
 * or post a completion status through orderComplete.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.activities.CancelOrderActivity;
import com.dorroro.activities.ImpleProcessActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.AliyOrderBean;
import com.dorroro.beans.OrderDetailBean;
import com.dorroro.beans.UserBean;
import com.dorroro.interfaces.PayType;
import com.dorroro.interfaces.SuccessCallBack;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.protocal.OrderDetailProtocol;
import com.dorroro.utils.AliyPay;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailController extends BaseController
{
    //
    // Instance Attributes
    //

    private Context context;

    private TextView txtPrice;
    private OrderDetailProtocol protocol;
    /**
     * Result of the last load; bindDataToSuccessView and every click handler read it, so they
     * assume a load has succeeded.
     */
    private OrderDetailBean bean;
    /**
     * Id of the order shown; it goes into the detail request, the cancel screen's extras and the
     * completion request.
     */
    private String orderId;
    private TextView txtOrderNo;
    private TextView txtDate;
    private TextView txtContactName;
    private TextView txtAddress;
    private TextView txtAmount;
    private TextView txtPayWay;
    private TextView txtPayReality;
    // 完成和立即支付
    private TextView txtComplete;
    /**
     * bindDataToSuccessView only ever makes txtComplete and txtPayNow visible, while txtCancel may
     * be shown and then hidden again.
     */
    private TextView txtPayNow;
    private TextView txtCancel;
    private TextView txtProductName;

    // 发票信息
    private TextView mTxtBillInfo;

    // 佣金、实付款
    private TextView mTxtPayCommis, mTxtRealPayment;

    // 联系人电话
    private TextView mContactCall;

    // 产品详情
    private TextView mProductDesc;
    // 产品图片
    private ImageView imgProduct;
    //当前订单的实施进度
    private TextView impleState;
    //实施进度
    private RelativeLayout impleProcess;
    /**
     * Same object as context, kept as an Activity so ImpleProcessActivity can be started from it.
     */
    private Activity mActivity;

    public OrderDetailController(Context context, String orderId)
    {
        super(context);
        this.context = context;
        // Throws ClassCastException if the controller is built with a context that is not an
        // Activity.
        mActivity = (Activity) context;
        this.orderId = orderId;
        protocol = new OrderDetailProtocol(context);
    }

    @Override
    public View initSuccessView()
    {
        View view = mLayoutInflater.inflate(R.layout.activity_order_detail, null);

        txtPrice = (TextView) view.findViewById(R.id.order_detail_activity_txt_prices);
        txtOrderNo = (TextView) view.findViewById(R.id.order_detail_activity_txt_order_number);
        txtDate = (TextView) view.findViewById(R.id.order_detail_activity_txt_date);
        txtContactName = (TextView) view.findViewById(R.id.order_detail_activity_txt_contact_name);
        txtAddress = (TextView) view.findViewById(R.id.order_detail_activity_txt_address);
        txtAmount = (TextView) view.findViewById(R.id.order_detail_activity_txt_amount);
        txtPayWay = (TextView) view.findViewById(R.id.order_detail_activity_txt_pay_way);
        txtPayReality = (TextView) view.findViewById(R.id.order_detail_activity_txt_pay_reality);
        txtComplete = (TextView) view.findViewById(R.id.order_detail_activity_txt_complete);
        txtPayNow = (TextView) view.findViewById(R.id.order_detail_activity_txt_pay_now);
        txtCancel = (TextView) view.findViewById(R.id.order_detail_activity_txt_cancel);
        txtProductName = (TextView) view.findViewById(R.id.confirm_order_activity_txt_product_name);
        mTxtBillInfo = (TextView) view.findViewById(R.id.order_detail_activity_txt_bill_info);
        mTxtPayCommis = (TextView) view.findViewById(R.id.order_detail_activity_txt_pay_commission);
        mTxtRealPayment = (TextView) view.findViewById(R.id.real_payment);
        mProductDesc = (TextView) view.findViewById(R.id.order_detail_activity_product_desc);
        mContactCall = (TextView) view.findViewById(R.id.order_detail_activity_txt_contact_call);
        imgProduct = (ImageView) view.findViewById(R.id.order_detail_activity_img_product);
        impleState = (TextView) view.findViewById(R.id.order_details_bill_state);
        impleProcess = (RelativeLayout) view.findViewById(R.id.order_details_imple_process);
        return view;
    }

    @Override
    public int loadPagerData()
    {
        int state = 0;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        // The single order id is sent under the key orderIds.
        param.put("orderIds", orderId);

        try
        {
            // A bean with a non-null item means success, and a null bean or item means empty. Any
            // exception from the request or parsing means failed.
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
        txtOrderNo.setText(bean.getItem().getOrderNo());
        txtDate.setText(bean.getItem().getOrderTime());
        txtAmount.setText("x" + bean.getItem().getProductNum());
        // Both the paid-amount label and the payable label show the raw orderMoney with a ￥
        // prefix.
        txtPayReality.setText("￥" + bean.getItem().getOrderMoney());
        // 应付款
        mTxtRealPayment.setText("￥" + bean.getItem().getOrderMoney());
        mProductDesc.setText(bean.getItem().getProduct_name());

        if ("0".equals(bean.getItem().getOrderType()))
        {
            String orderMoney = bean.getItem().getOrderMoney();
            String amount = bean.getItem().getAmount();
            // 优惠券
            String couponsPrice = bean.getItem().getCouponsPrice();

            // Blank or null strings become "0" so Float.parseFloat does not throw on them;
            // non-numeric text would still throw.
            if (TextUtils.isEmpty(orderMoney))
            {
                orderMoney = "0";
            }
            if (TextUtils.isEmpty(amount))
            {
                amount = "0";
            }
            if (TextUtils.isEmpty(couponsPrice))
            {
                couponsPrice = "0";
            }

            float order = Float.parseFloat(orderMoney);
            // Example: orderMoney 100, amount 30 and couponsPrice 10 give 80.00. With amount 5 and
            // couponsPrice 20 the sum is 115, which is capped at the order total of 100.00.
            float money = order - Float.parseFloat(amount) + Float.parseFloat(couponsPrice);
            if (money > order)
            {
                money = order;
            }
            // 实付佣金 = 订单总额 - amount + 优惠券金额，最多为订单总额
            mTxtPayCommis.setText("￥" + String.format("%.2f", money));
        }
        else if ("1".equals(bean.getItem().getOrderType()))
        {
            // Order type 1 shows totalIncome as received; types other than 0 and 1 leave the
            // commission label untouched.
            mTxtPayCommis.setText("￥" + bean.getItem().getTotalIncome());
        }

        // Status "6" is the only status that reveals the complete button.
        if ("6".equals(bean.getItem().getStatus()))
        {
            txtComplete.setVisibility(View.VISIBLE);
        }
        // Pay-now appears only when paystatus and payWay are both "0", the same payWay the click
        // handler requires before it starts paying.
        if ("0".equals(bean.getItem().getPaystatus()) && "0".equals(bean.getItem().getPayWay()))
        {
            txtPayNow.setVisibility(View.VISIBLE);
        }

        // Cancel is revealed for any status except "3", but the later paystatus check hides it
        // again when paystatus is "1".
        if (!"3".equals(bean.getItem().getStatus()))
        {
            txtCancel.setVisibility(View.VISIBLE);
        }

        if ("0".equals(bean.getItem().getOrderType()))
        {
            // Order type 0 formats the product price to two decimals, e.g. "12.5" becomes 12.50.
            txtPrice.setText(String.format("%.2f", Float.parseFloat(bean.getItem().getProductPrice())));
        }
        else if ("1".equals(bean.getItem().getOrderType()))
        {
            String offerMoney = bean.getItem().getOfferMoney();
            String productNum = bean.getItem().getProductNum();
            float offer = Float.parseFloat(offerMoney);
            int num = Integer.parseInt(productNum);
            // Order type 1 derives a unit price from the offer total, e.g. offerMoney 300 over
            // productNum 4 gives 75.00.
            float price = offer / num;
            txtPrice.setText(String.format("%.2f", price));
        }

        //发票信息获取
        String billInfo = bean.getItem().getBillInfo();
        if (!TextUtils.isEmpty(billInfo))
        {
            // A limit of -1 keeps trailing empty fields, so "a,b,," yields four elements rather
            // than two. Empty entries and the literal text "null" then become 无. Four fields are
            // needed when a bill is requested and three otherwise; fewer throw
            // ArrayIndexOutOfBoundsException.
            String[] fields = bean.getItem().getBillInfo().split(",", -1);
            for (int i = 0; i < fields.length; i++)
            {
                if (TextUtils.isEmpty(fields[i]) || "null".equals(fields[i]))
                    fields[i] = "无";
            }

            // With isNeedBill "1", the first field is the invoice text and the contact fields sit
            // one place further right. Otherwise the invoice label is set to 无.
            if ("1".equals(bean.getItem().getIsNeedBill()))
            {
                // 需要发票：发票信息、联系人、地址、电话
                mTxtBillInfo.setText(fields[0]);
                txtContactName.setText(fields[1]);
                txtAddress.setText(fields[2]);
                mContactCall.setText(fields[3]);
            }
            else
            {
                // 不需要发票：联系人、地址、电话
                txtContactName.setText(fields[0]);
                txtAddress.setText(fields[1]);
                mContactCall.setText(fields[2]);
                mTxtBillInfo.setText("无");
            }

        }
        else
        {
            // 没有发票信息的时候显示无
            txtContactName.setText("无");
            txtAddress.setText("无");
            mContactCall.setText("无");
            mTxtBillInfo.setText("无");
        }

        // 产品图片显示
        StringBuffer iconPath = new StringBuffer().append("https://www.market.example").append(bean.getItem().getIcon());
        // Picasso loads the icon asynchronously and shows R.mipmap.picture if the load fails.
        Picasso.with(context).load(iconPath.toString()).error(R.mipmap.picture).into(imgProduct);

        // Payment codes 0 to 3 map to online payment, invoice-then-pay, balance payment and cash
        // on delivery; any other code leaves the label as it is.
        if ("0".equals(bean.getItem().getPayWay()))
        {
            txtPayWay.setText("在线支付");
        }
        else if ("1".equals(bean.getItem().getPayWay()))
        {
            txtPayWay.setText("先开票后支付");
        }
        else if ("2".equals(bean.getItem().getPayWay()))
        {
            txtPayWay.setText("余额支付");
        }
        else if ("3".equals(bean.getItem().getPayWay()))
        {
            txtPayWay.setText("货到付款");
        }
        // Runs after the status check, so a paid order hides cancel even when its status would
        // have shown it.
        if ("1".equals(bean.getItem().getPaystatus()))
        {
            txtCancel.setVisibility(View.GONE);
        }
        // 实施服务状态
        int handleState = Integer.parseInt(bean.supplierHandleInfo.handleStatus);

        LogUtils.d("订单实施状态：" + bean.supplierHandleInfo.handleStatus);
        // handleStatus is parsed as an int before this switch, so non-numeric text throws
        // NumberFormatException. Values 0 to 3 map to pending confirmation, confirmed, processing
        // and processed, and other values leave the label unchanged.
        switch (handleState)
        {
            case 0:
                impleState.setText("待确认");
                break;
            case 1:
                impleState.setText("已确认");
                break;
            case 2:
                impleState.setText("处理中");
                break;
            case 3:
                impleState.setText("已处理");
                break;
        }

        // These lines only log the supplier's bill, delivery and implementer flags; nothing on
        // screen is set from them.
        LogUtils.d("是否有物流发票信息：" + bean.supplierHandleInfo.billNeed);
        LogUtils.d("是否有物流信息：" + bean.supplierHandleInfo.delNeed);
        LogUtils.d("是否有实施人员：" + bean.supplierHandleInfo.impNeed);
    }

    @Override
    public void initEvent()
    {
        super.initEvent();

        impleProcess.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Progress opens only when handleStatus is not "0", and the supplierHandleInfo
                // object itself is passed as the handle extra.
                if (!bean.supplierHandleInfo.handleStatus.equals("0"))
                {
                    Intent i = new Intent(mActivity, ImpleProcessActivity.class);
                    i.putExtra("handle", bean.supplierHandleInfo);
                    mActivity.startActivity(i);
                }
                else
                {
                    ToastUtils.showToast("待确认状态没有实施进度", mContext);
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, CancelOrderActivity.class);
                // Hands the order id to CancelOrderActivity so that screen knows which order to
                // cancel.
                intent.putExtra("orderId", orderId);
                context.startActivity(intent);
            }
        });

        txtComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Completion goes through orderComplete, which hides this button only after the
                // server reports success.
                orderComplete();
            }
        });

        txtPayNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only online payment (payWay "0") starts a payment. The bean carries PayType.PAY,
                // the product name, a fixed 订单支付 description, orderMoney and orderNo.
                if ("0".equals(bean.getItem().getPayWay()))
                {
                    AliyOrderBean aliyOrderBean = new AliyOrderBean(
                            PayType.PAY,
                            bean.getItem().getProduct_name(),
                            "订单支付",
                            bean.getItem().getOrderMoney(),
                            bean.getItem().getOrderNo());
                    AliyPay aliyPay = new AliyPay(context, aliyOrderBean);
                    // The callback ignores its result, so the payment outcome changes nothing on
                    // this page.
                    aliyPay.pay(new SuccessCallBack()
                    {
                        @Override
                        public void onSuccess(boolean isSuccess)
                        {
                        }
                    });
                }
            }
        });

    }

    private void orderComplete()
    {
        String path = "https://www.market.example/api/order/updateOrderStatus";
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        // 订单id
        params.put("orderId", orderId);
        // 参数status=3 （完成）
        params.put("status", "3");

        // Sends sessionKey, orderId and status 3 as a POST, and the reply arrives asynchronously
        // in the callback below.
        GeneralProtocol protocol = new GeneralProtocol(mContext, path);
        //执行异步加载
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback()
        {
            @Override
            public void onSuccess(String jsonString)
            {
                // An empty or null body is ignored without any message.
                if (!TextUtils.isEmpty(jsonString))
                {
                    try
                    {
                        JSONObject object = new JSONObject(jsonString);
                        String code = object.getString("code");
                        // Code "0" confirms the change and hides the complete button, and "1"
                        // shows the server's msg. Code "-1" clears the stored login through
                        // LoginUtils and opens MainActivity, while any other code does nothing.
                        if ("0".equals(code))
                        {
                            ToastUtils.showToast("订单操作成功", context);
                            // 提交成功之后，隐藏完成按钮
                            txtComplete.setVisibility(View.GONE);
                        }
                        else if ("1".equals(code))
                        {
                            String msg = object.getString("msg");
                            ToastUtils.showToast(msg, context);
                        }
                        else if ("-1".equals(code))
                        {
                            LoginUtils.clear();
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    catch (JSONException e)
                    {
                        // A body that is not JSON, or that lacks code (or msg for code 1), lands
                        // here and shows the same failure toast as a network error.
                        e.printStackTrace();
                        ToastUtils.showToast("订单操作失败", context);
                        LogUtils.d(e.getMessage());
                    }
                }
            }

            @Override
            public void onFails(IOException e)
            {
                // Network failures show the generic failure toast and log the message, and the
                // complete button stays visible so the user can try again.
                ToastUtils.showToast("订单操作失败", context);
                LogUtils.d(e.getMessage());
            }
        });
    }
}
