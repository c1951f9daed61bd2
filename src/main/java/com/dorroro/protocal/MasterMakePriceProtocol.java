/*
 * Sends a manufacturer's product price change to a fixed endpoint and decodes the acknowledgement
 * into ReportResultBean, the same result type ReportServerProtocol uses.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ReportResultBean;

/**
 * 厂家改变商品价格的请求的协议
 *
 */
public class MasterMakePriceProtocol extends
		BaseProtocal<ReportResultBean> {

	public MasterMakePriceProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		// The StringBuffer only joins the constant host and path, so the URL is the same on every
		// call.
		StringBuffer url = new StringBuffer();
		url.append("https://www.shop.example")
		.append("/api/product/setMyProductPrice");
		return url.toString();
	}

	@Override
	public ReportResultBean processJson(String jsonString) {
		return mGson.fromJson(jsonString,
				ReportResultBean.class);
	}
}
