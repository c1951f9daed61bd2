/*
 * Requests the list of intention orders and parses it into ResourceBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ResourceBean;

/**
 * 可售资源
 *
 */
public class ResourceOrderProtocol extends BaseProtocal<ResourceBean> {

	public ResourceOrderProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		// 商品可售量请求
		StringBuffer url = new StringBuffer();
		url.append("https://www.shop.example").append("/api/intentionOrder/getOrderList");
		return url.toString();
	}

	@Override
	public ResourceBean processJson(String jsonString) {
		// Parses with no catch, so a malformed reply makes fromJson throw JsonSyntaxException to
		// the caller.
		return mGson.fromJson(jsonString, ResourceBean.class);
	}

}
