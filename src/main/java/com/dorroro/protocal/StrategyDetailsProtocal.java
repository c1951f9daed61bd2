/*
 * Requests one strategy's details from a fixed endpoint and parses them into StrategyDetailsBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.StrategyDetailsBean;
import com.dorroro.utils.LogUtils;

/**
 * 我的攻略详情页面的网络请求协议
 *
 */
public class StrategyDetailsProtocal extends
		BaseProtocal<StrategyDetailsBean> {

	public StrategyDetailsProtocal(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/market/getMarketProgram";
	}

	@Override
	public StrategyDetailsBean processJson(String jsonString) {

		// Logs the raw JSON through LogUtils before parsing; parse errors from fromJson are not
		// caught here and reach the caller.
		LogUtils.d("strategyDetails...jsonString ==" + jsonString);
		return mGson.fromJson(jsonString,
				StrategyDetailsBean.class);

	}

}
