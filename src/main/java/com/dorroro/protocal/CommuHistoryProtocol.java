/*
 * Names the customer communication-list endpoint and parses the returned JSON into a
 * CommuHistoryBean with the inherited Gson instance.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.CommuHistoryBean;

/**
 * 
 * <p>
 * Title: CommuHistoryProtocol
 * </p>
 * <p>
 * Description:沟通历史的接口
 * </p>
 * 
 */
public class CommuHistoryProtocol extends BaseProtocal<CommuHistoryBean> {

	public CommuHistoryProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		// The URL is rebuilt from the same two constants on every call.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("https://www.store.example").append(
				"/api/customer/getCommunicationList");
		return stringBuffer.toString();
	}

	@Override
	public CommuHistoryBean processJson(String jsonStr) {
		return mGson.fromJson(jsonStr, CommuHistoryBean.class);
	}

}
