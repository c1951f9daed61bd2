/*
 * Names the customer view endpoint, and the reply becomes a CustomerDataBean through the inherited
 * Gson.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.CustomerDataBean;

/**
 * 
 * <p>Title: CustomerDataProtocol</p>
 * <p>Description:查看客户数据接口</p>
 *
 */
public class CustomerDataProtocol extends  BaseProtocal<CustomerDataBean> { 

	public CustomerDataProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		// The URL is assembled from two fixed pieces, so every call yields the same string.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("https://www.store.example").append("/api/customer/viewCustomer");
		
		return stringBuffer.toString();
	}

	@Override
	public CustomerDataBean processJson(String jsonStr) {
	     return mGson.fromJson(jsonStr,CustomerDataBean.class);
	}

}
