/*
 * Requests account detail info and parses the reply into a BalanceDetailBean, logging the raw JSON
 * first.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.BalanceDetailBean;
import com.dorroro.utils.LogUtils;

/**
 * 
 * <p>Title: BalanceDetailProtocol</p>
 * <p>Description:账户余额</p>
 *
 */
public class BalanceDetailProtocol extends BaseProtocal<BalanceDetailBean>{
	public BalanceDetailProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/user/getAccountDetailInfo";
	}

	@Override
	public BalanceDetailBean processJson(String jsonStr) {
		// Logs the full response body before parsing.
		LogUtils.d("BalanceDetail" + jsonStr);
		return  mGson.fromJson(jsonStr, BalanceDetailBean.class);
	}
}
