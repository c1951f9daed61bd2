/*
 * Fetches the supplier's own product list for its default screen and parses it into GoodBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.GoodBean;

/**
 * 供应商默认界面协议
 *
 */
public class SuperAgentProtocol extends BaseProtocal<GoodBean> {

    public SuperAgentProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		// Concatenates the fixed host with the product-list path; nothing here depends on instance
		// state, so every call yields the same URL.
		StringBuilder builder = new StringBuilder();
		builder.append("https://www.shop.example").append("/api/product/getMyProductList");

		return	builder.toString();
		
	}

	@Override
	public GoodBean processJson(String jsonString) {
		
		return mGson.fromJson(jsonString, GoodBean.class);
	}

}
