/*
 * Requests one order's details from a fixed endpoint and parses them into OrderDetailBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.OrderDetailBean;
import com.dorroro.utils.LogUtils;

/**
 * 订单详情
 *
 */
public class OrderDetailProtocol extends BaseProtocal<OrderDetailBean> {

	public OrderDetailProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/order/viewOrder";
	}

	@Override
	public OrderDetailBean processJson(String jsonString) {
		// Debug-logs the raw JSON first, so the server reply is visible even when parsing into
		// OrderDetailBean fails.
		LogUtils.d("Order Detail json == " + jsonString);
		return mGson.fromJson(jsonString,
				OrderDetailBean.class);
	}

}
