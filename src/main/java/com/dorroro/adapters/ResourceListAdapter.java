/*
 * Renders each order row from its status code, offer amount, product name, quantity and image, and
 * wires the row's two buttons. bindDatas first resets the buttons and state colour, then the
 * status chain sets the state label and which of the cancel and pay-now buttons appear; the
 * pay-now click later branches on the text that chain wrote. That click opens ConfirmOrderActivity
 * with the order's product, contact and price data when the text is "立即下单", and
 * ResourceOrderActivity otherwise. cancelOrder posts the order ids with the session key and keeps
 * the loading dialog up until a callback dismisses it.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.ResourceOrderActivity;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.ResourceBean;
import com.dorroro.beans.UserBean;
import com.dorroro.interfaces.SuccessCallBack;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceListAdapter extends AbsAdapter<ResourceBean.ResourceItem> {

    private Handler handler;
    private Context mContext;
    private LoadingDialog loadingDialog;
    /**
     * Installed on every cancel button at the end of bindDatas; it can find the tapped row through
     * the Integer position stored as the button's tag.
     */
    private View.OnClickListener mCancelOrderListener;

    class OnSuccess implements SuccessCallBack {
        @Override
        public void onSuccess(boolean isSuccess) {

        }
    }

    /**
     * layout is the row layout id handed to AbsAdapter; the context is also kept here so click
     * listeners can start activities.
     */
    public ResourceListAdapter(Context context, Handler handler, int layout, View.OnClickListener cancelOrderListener) {
        super(context, layout);
        mContext = context;
        this.handler = handler;
        mCancelOrderListener = cancelOrderListener;
    }

    @Override
    public void bindDatas(ViewHolder viewHolder, final ResourceBean.ResourceItem data, final int position) {

        final TextView payState = viewHolder.getView(R.id.order_list_item_txt_pay_state);
        final TextView orderState = viewHolder.getView(R.id.order_list_item_txt_order_state);
        TextView name = viewHolder.getView(R.id.order_list_item_txt_product_name);
        TextView amount = viewHolder.getView(R.id.order_list_item_txt_product_amount);
        ImageView icon = viewHolder.getView(R.id.order_activity_list_item_img_icon);
        final TextView txtCancel = viewHolder.getView(R.id.order_list_item_btn_cancel);
        final TextView txtPayNow = viewHolder.getView(R.id.order_list_item_btn_pay_immediately);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelOrder(data.orderIds);
            }

        });
        TextView mTv_money = viewHolder.getView(R.id.item_tv_money);
        mTv_money.setText("报价总额:");
        final TextView orderMoney = viewHolder.getView(R.id.order_list_item_txt_order_money);
        // Rows are recycled, so defaults go first: cancel and pay state hidden, state text grey.
        // The status branches then override only what differs.
        txtCancel.setVisibility(View.GONE);
        payState.setVisibility(View.GONE);
        orderState.setTextColor(Color.parseColor("#666666"));

        // Status codes "0" to "7" each pick a label and button set: "0" and "2" show only cancel,
        // "1" and "3" add "同意报价", "5" adds "立即下单", and "4", "6" and "7" hide both buttons.
        if ("0".equals(data.status)) {
            orderState.setText("未报价");
            txtCancel.setVisibility(View.VISIBLE);
            txtPayNow.setVisibility(View.GONE);
            orderState.setTextColor(Color.parseColor("#fdbe1a"));
            txtCancel.setText("取消订单");
        } else if ("1".equals(data.status)) {
            orderState.setText("已报价");
            orderState.setTextColor(Color.parseColor("#666666"));
            txtCancel.setVisibility(View.VISIBLE);
            txtCancel.setText("取消订单");
            txtPayNow.setVisibility(View.VISIBLE);
            txtPayNow.setText("同意报价");
        } else if ("2".equals(data.status)) {
            orderState.setText("拒绝报价");
            orderState.setTextColor(Color.parseColor("#666666"));
            txtCancel.setVisibility(View.VISIBLE);
            txtCancel.setText("取消订单");
            txtPayNow.setVisibility(View.GONE);
        } else if ("3".equals(data.status)) {
            orderState.setText("再次报价");
            orderState.setTextColor(Color.parseColor("#666666"));
            txtCancel.setVisibility(View.VISIBLE);
            txtCancel.setText("取消订单");
            txtPayNow.setVisibility(View.VISIBLE);
            txtPayNow.setText("同意报价");
        } else if ("4".equals(data.status)) {
            orderState.setText("已受理");
            orderState.setTextColor(Color.parseColor("#fdbe1a"));
            txtCancel.setVisibility(View.GONE);
            txtPayNow.setVisibility(View.GONE);
        } else if ("5".equals(data.status)) {
            orderState.setText("接受报价");
            txtCancel.setVisibility(View.VISIBLE);
            txtCancel.setText("取消订单");
            txtPayNow.setVisibility(View.VISIBLE);
            txtPayNow.setText("立即下单");
        } else if ("6".equals(data.status)) {
            orderState.setText("已下单");
            txtCancel.setVisibility(View.GONE);
            txtPayNow.setVisibility(View.GONE);
        } else if("7".equals(data.status)) {
            orderState.setText("已取消");
            txtCancel.setVisibility(View.GONE);
            txtPayNow.setVisibility(View.GONE);
        }

        // A non-empty offer is shown with a 元 suffix, so "120" becomes "120元"; without one, the
        // amount and its caption turn INVISIBLE, keeping their space in the row instead of
        // collapsing it.
        if(!StringUtils.isEmpty(data.offerMoney)) {
            orderMoney.setVisibility(View.VISIBLE);
            mTv_money.setVisibility(View.VISIBLE);
            orderMoney.setText(data.offerMoney + "元");
        } else {
            orderMoney.setVisibility(View.INVISIBLE);
            mTv_money.setVisibility(View.INVISIBLE);
        }
        name.setText(data.name);
        amount.setText("X" + data.productNum);

        // icon1 is a server-relative path appended to the site root; Picasso shows
        // R.mipmap.picture if the load fails.
        String path= new StringBuffer().append("https://www.shop.example").append(data.icon1).toString();

        Picasso.with(getContext()).load(path).error(R.mipmap.picture).into(icon);

        txtPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the button text set by the status chain, so only status "5"
                // reaches the order-confirmation screen; "同意报价" on statuses "1" and "3" opens
                // ResourceOrderActivity with the order ids and status.
                if(txtPayNow.getText().toString().trim().equals("立即下单")){
                    Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
                    intent.putExtra("path", data.icon1);
                    intent.putExtra("name", data.name);
                    intent.putExtra("productIds", data.productIds);
                    intent.putExtra("productDIds", data.detailIds);
                    intent.putExtra("num", data.productNum);
                    intent.putExtra("employee", data.totalIncome);

                    //收货人信息
                    intent.putExtra("contactIds", data.contactIds);
                    intent.putExtra("contactName", data.contactName);

                    intent.putExtra("contactAddre", data.contactAddr);
                    intent.putExtra("contactPhone", data.contactMoble);
                    intent.putExtra("orderIds", data.orderIds);

                    // Joins contact name, address and phone with commas, writing empty fields as
                    // empty strings, so a missing address gives "name,,phone".
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(StringUtils.isEmpty(data.contactName) ? "" : data.contactName).append(",");
                    stringBuffer.append(StringUtils.isEmpty(data.contactAddr) ? "" : data.contactAddr).append(",");
                    stringBuffer.append(StringUtils.isEmpty(data.contactMoble) ? "" : data.contactMoble);
                    String billinfo = stringBuffer.toString();
                    intent.putExtra("billInfo",billinfo);
                    intent.putExtra("settlePrice","");
                    //支付总额
                    float totalPrice= StringUtils.isEmpty(data.offerMoney) ? 0 : Float.parseFloat(data.offerMoney);
                    intent.putExtra("totalPrice", String.format("%.2f",totalPrice));
                    intent.putExtra("showType", ConfirmOrderActivity.ORDER_CONFIRM);
                    mContext.startActivity(intent);
                }else{
                    Intent startIntent = new Intent(mContext,ResourceOrderActivity.class);
                    startIntent.putExtra("orderIds", data.orderIds);
                    startIntent.putExtra("status", data.status);
                    mContext.startActivity(startIntent);
                }
            }
        });

        // The position tag is how the shared cancel listener tells which row was tapped.
        txtCancel.setTag(position);
        txtCancel.setOnClickListener(mCancelOrderListener);
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final String orderIds) {
        // 当前登录用户的 sessionKey
        final HashMap<String,String> params = new HashMap<>();
        // The body is the session key, the order ids and acceptOffer "2"; the loading dialog shown
        // next is dismissed in both network callbacks, parse error included.
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("orderIds", orderIds);
        params.put("acceptOffer", "2");
        loadingDialog.freedomShow();
        final GeneralProtocol protocol = new GeneralProtocol(mContext, "https://www.shop.example/api/intentionOrder/saveOfferAgain");

        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(" ---- " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException when code or msg is absent, landing in the
                    // catch with the generic failure toast. Code "0" does nothing more, "1" toasts
                    // the server's msg, and "-1" or "2" hands msg to relogin.
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if("0".equals(code)){

                    } else if("1".equals(code)) {
                        ToastUtils.showToast(msg, MyApplication.getContext());
                    } else if("-1".equals(code) || "2".equals(code)) {
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("取消订单失败", MyApplication.getContext());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFails(IOException e) {
                // A transport IOException gets the same failure toast as a parse error.
                ToastUtils.showToast("取消订单失败", MyApplication.getContext());
                loadingDialog.dismiss();
            }
        });
    }
}
