/*
 * Requests the order list and parses it into OrderbeanList. SalesRecordProtocol calls the same
 * ListOrder path but decodes the reply into SaleRecordBean.
 */
package com.dorroro.protocal;

import android.content.Context;
import android.util.Log;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.OrderbeanList;

/**
 * 订单列表
 *
 */
public class OrderProtocol extends BaseProtocal<OrderbeanList> {

	public OrderProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
	
		StringBuffer url = new StringBuffer();
		url.append("https://www.shop.example").append("/api/order/ListOrder");
		return url.toString();
	}

	@Override
	public OrderbeanList processJson(String jsonString) {
		// Logs the raw reply under the tag orderList before parsing.
		Log.d("orderList", jsonString);
		return mGson.fromJson(jsonString, OrderbeanList.class);
	}



}
