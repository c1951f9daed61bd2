/*
 * Requests the shared-strategy list and parses it into ShareStrategyBean. The raw text is kept so
 * it can be reused through getJsonString.
 */
package com.dorroro.protocal;

import android.content.Context;
import android.util.Log;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ShareStrategyBean;

/**
 * 分享攻略的协议
 *
 */
public class ShareStrategyProtocal extends
		BaseProtocal<ShareStrategyBean> {
	private static final String TAG = "ShareStrategyProtocal";
	private String mJsonString;

	public ShareStrategyProtocal(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/market/getProgramshareList";
	}

	@Override
	public ShareStrategyBean processJson(String jsonString) {
		Log.d(TAG,jsonString);
		// Stored before parsing, so getJsonString returns the latest reply even when fromJson
		// throws. It is null until processJson first runs.
		mJsonString = jsonString;
		return mGson.fromJson(jsonString, ShareStrategyBean.class);
	}
	
	/** 
	* 返回最近一次解析的jsonString
	* 
	*/
	public String getJsonString() {
		return mJsonString;
	}
}
