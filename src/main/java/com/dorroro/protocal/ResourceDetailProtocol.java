/*
 * Requests the details of one intention order and parses them into ResourceDetailBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ResourceDetailBean;

/**
 * 可售资源详情
 *
 */
public class ResourceDetailProtocol extends BaseProtocal<ResourceDetailBean> {

	public ResourceDetailProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		// Joins the fixed host with the intentionOrder viewOrder path. ResourceOrderProtocol uses
		// the same host with getOrderList for the list.
		StringBuffer url = new StringBuffer();
		url.append("https://www.shop.example").append("/api/intentionOrder/viewOrder");
		return url.toString();
	}

	@Override
	public ResourceDetailBean processJson(String jsonString) {
		return mGson.fromJson(jsonString,
				ResourceDetailBean.class);
	}

}
