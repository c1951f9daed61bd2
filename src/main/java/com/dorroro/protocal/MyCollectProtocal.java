/*
 * Fetches the user's collected plan list and parses it into MyCollectBean, returning null instead
 * of throwing when the JSON cannot be parsed.
 */
package com.dorroro.protocal;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.MyCollectBean;

/**
 * 我的收藏的请求
 *
 */
public class MyCollectProtocal extends BaseProtocal<MyCollectBean> {

	private static final String TAG = "MyCollectProtocal";
	public MyCollectProtocal(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/market/getCollectPlanList";
	}

	@Override
	public MyCollectBean processJson(String jsonString) {
		MyCollectBean collectBean = null;
		// Only JsonSyntaxException is caught here; any other exception from fromJson still
		// propagates, so callers must treat both null and a thrown error as failure.
		try {
			collectBean = mGson.fromJson(jsonString, MyCollectBean.class);
		} catch (JsonSyntaxException e) {
			// 解析失败时返回null
			Log.d(TAG,"jsonString 解析异常");
		}
		return collectBean;
	}
	
}
