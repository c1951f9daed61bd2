/*
 * Requests sales records and parses them into SaleRecordBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.SaleRecordBean;

/**
 * 销售记录(订单列表)
 *
 */
public class SalesRecordProtocol extends BaseProtocal<SaleRecordBean> {
	
	public SalesRecordProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		// 销售记录数据请求
		StringBuffer url = new StringBuffer();
		// Same ListOrder path as OrderProtocol; only the target bean differs, so one response is
		// read through two different bean shapes.
		url.append("https://www.shop.example").append("/api/order/ListOrder");

		return url.toString();
	}

	@Override
	public SaleRecordBean processJson(String jsonString) {

		return mGson.fromJson(jsonString, SaleRecordBean.class);
	}

}
