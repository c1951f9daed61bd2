/*
 * Binds rows of the user's order list from OrderListBean and wires three row actions. Pay status
 * and order status codes choose labels, colours and which of the cancel, pay-now and complete
 * buttons appear. Pay-now starts an AliyPay payment, cancel opens CancelOrderActivity with the
 * order id, and complete posts status "3" through updateOrderStatus. After a successful update the
 * constructor's handler receives message 0x11.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.activities.CancelOrderActivity;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.AliyOrderBean;
import com.dorroro.beans.OrderListBean;
import com.dorroro.beans.UserBean;
import com.dorroro.interfaces.PayType;
import com.dorroro.interfaces.SuccessCallBack;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.AliyPay;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表适配器
 * 
 *
 */
public class OrderListAdapter extends AbsAdapter<OrderListBean> {

	/**
	 * Same context the base adapter gets, kept here to construct GeneralProtocol.
	 */
	private Context mContext;
	/**
	 * Receives message 0x11 after an order is confirmed complete; what it does with it is up to
	 * its owner.
	 */
	private Handler handler;
	public OrderListAdapter(Context context,Handler handler,int resourceId) {
		super(context,resourceId);
		mContext = context;
		this.handler = handler;
	}

	@Override
	public void bindDatas(ViewHolder holder, final OrderListBean t, int position) {
		TextView txtPayState = holder.getView(R.id.order_list_item_txt_pay_state);
		TextView txtOrder = holder.getView(R.id.order_list_item_txt_order_state);
		TextView txtPrice = holder.getView(R.id.order_list_item_txt_order_money);
		TextView txtName = holder.getView(R.id.order_list_item_txt_product_name);
		TextView txtNum = holder.getView(R.id.order_list_item_txt_product_amount);
		ImageView imgIcon = holder.getView(R.id.order_activity_list_item_img_icon);
		TextView txtCancel = holder.getView(R.id.order_list_item_btn_cancel);
		final TextView txtPayNow =  holder.getView(R.id.order_list_item_btn_pay_immediately);
		final TextView txtComplete = holder.getView(R.id.order_list_item_btn_complete);
		
		// Cancel is hidden and the order text is reset to grey before any branch runs, so a reused
		// row never keeps a stale cancel button. Only status "0" shows it again.
		txtCancel.setVisibility(View.GONE);
		txtOrder.setTextColor(Color.parseColor("#666666"));
		if ("0".equals(t.getPaystatus())){
			txtPayState.setText("（待支付）");
			txtPayState.setTextColor(Color.parseColor("#fdbe1a"));
			
			// Pay-now appears only for an unpaid order whose pay way is "0".
			if ("0".equals(t.getPayWay())){
				txtPayNow.setVisibility(View.VISIBLE);
			}
		}else if("1".equals(t.getPaystatus())){
			txtPayState.setText("（已支付）");
			txtPayNow.setVisibility(View.GONE);
			txtPayState.setTextColor(Color.parseColor("#666666"));
		}
		// Any pay way other than "0" hides pay-now regardless of pay status, e.g. unpaid with pay
		// way "1".
		if (!"0".equals(t.getPayWay())) {
			txtPayNow.setVisibility(View.GONE);
		}
		if ("0".equals(t.getStatus())) {
			txtOrder.setText("已提交");
			txtCancel.setVisibility(View.VISIBLE);
			txtOrder.setTextColor(Color.parseColor("#fdbe1a"));
		}else if("1".equals(t.getStatus())) {
			txtOrder.setText("已撤销");
			txtOrder.setTextColor(Color.parseColor("#666666"));
			txtCancel.setVisibility(View.GONE);
		}else if ("3".equals(t.getStatus())) {
			txtOrder.setText("已完成");
			txtOrder.setTextColor(Color.parseColor("#666666"));
			txtCancel.setVisibility(View.GONE);
		}else if ("4".equals(t.getStatus())) {
			txtOrder.setText("已过期");
			txtOrder.setTextColor(Color.parseColor("#666666"));
		}else if ("6".equals(t.getStatus())) {
			txtOrder.setText("已实施");
			txtOrder.setTextColor(Color.parseColor("#fdbe1a"));
			txtCancel.setVisibility(View.GONE);
		}else if ("5".equals(t.getStatus())) {
			txtOrder.setText("申请撤销");
			txtCancel.setVisibility(View.GONE);
			txtPayNow.setVisibility(View.GONE);
		}
		// Complete is offered only when paid ("1") and status is "6"; e.g. paid with status "3"
		// hides it.
		if ("1".equals(t.getPaystatus())&&"6".equals(t.getStatus())) {
			txtComplete.setVisibility(View.VISIBLE);
		}else {
			txtComplete.setVisibility(View.GONE);
		}
		
		// Money gets a "元" suffix and quantity an "X" prefix, e.g. 20 and 2 show as "20元" and
		// "X2".
		txtPrice.setText(t.getOrderMoney()+"元");
		txtName.setText(t.getProduct_name());
		txtNum.setText("X"+t.getProductNum());
		
		// Icon URL is the site host plus the bean's relative path; it is logged under the tag
		// "order_icon" before loading.
		String path = new StringBuffer().append("https://www.shop.example").append(t.getIcon()).toString();
		Log.d("order_icon", path);
		Picasso.with(getContext())
		.load(path)
		.error(R.mipmap.picture)
		.into(imgIcon);
		
		// 确认完成
		txtComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "3" is the status code this row labels as completed; the button is passed along
				// so the callback can hide it once the server accepts.
				updateOrderStatus(t,"3",txtComplete);
			}
		});
		
		// 立即支付
		txtPayNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Payment order is built from the product name as subject, a fixed description,
				// the order money and the order number.
				AliyOrderBean aliyOrderBean = new AliyOrderBean(PayType.PAY, t.getProduct_name(), "在线支付", t.getOrderMoney(), t.getOrderNo());
				AliyPay aliyPay = new AliyPay(getContext(), aliyOrderBean);
				// OnSuccess ignores the result, so the row is not refreshed after paying.
				aliyPay.pay(new OnSuccess());
			}
		});
		
		// 撤销订单
		txtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends getOrderIds under the key "orderId", the same value the completion request
				// uses.
				Intent intent = new Intent(getContext(),CancelOrderActivity.class);
				intent.putExtra("orderId", t.getOrderIds());
				getContext().startActivity(intent);
			}
		});
	}
	
	// 确认订单完成
	private void updateOrderStatus(OrderListBean bean , String status,final TextView txtComplete) {
		// Posts sessionKey, orderId and status asynchronously to the order-status endpoint on the
		// site host.
		String innerUrl = "/api/order/updateOrderStatus";
		String path = new StringBuffer().append("https://www.shop.example").append(innerUrl).toString();
		
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("sessionKey", UserBean.getInstance().getSessionKey());
		params.put("orderId", bean.getOrderIds());
		params.put("status", status);
		
		GeneralProtocol generalProtocol = new GeneralProtocol(mContext, path);
		generalProtocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
			
			@Override
			public void onSuccess(String json) {
				if (!TextUtils.isEmpty(json)) {
					try {
						// The response's "code" decides the outcome. "0" toasts, hides the button
						// and sends 0x11. "1" toasts the server's msg. "-1" clears login and opens
						// MainActivity. Other codes and parse errors only leave a stack trace.
						JSONObject root = new JSONObject(json);
						String code = root.getString("code");
						if ("0".equals(code)) {
							ToastUtils.showToast("提交成功！", getContext());
							txtComplete.setVisibility(View.GONE);
							Message msg = handler.obtainMessage();
							msg.what = 0x11;
							handler.sendMessage(msg);
						}else if("1".equals(code)){
							String msg = root.getString("msg");
							ToastUtils.showToast(msg, getContext());
						}else if("-1".equals(code)){
							LoginUtils.clear();
							Intent intent = new Intent(getContext(),MainActivity.class);
							getContext().startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFails(IOException e) {
				// A network failure is only logged; the user gets no message and the button stays
				// visible.
				LogUtils.d("Failure-->", e.getMessage());
			}
		});
	}
	
	/**
	 * Callback handed to AliyPay; its onSuccess does nothing.
	 */
	class OnSuccess implements SuccessCallBack{
		@Override
		public void onSuccess(boolean success) {
		}
	}
}
