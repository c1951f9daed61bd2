/*
 * Updates the saved-plan collection and reads back only a code and a message. processJson catches
 * malformed JSON, logs it and returns null, so callers must handle a null result.
 */
package com.dorroro.protocal;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.dorroro.base.BaseProtocal;

/**
 * 
 * <p>Title: CollectProtocal</p>
 * <p>Description:收藏方案</p>
 *
 */
public class CollectProtocal extends BaseProtocal<CollectProtocal.CollectBean> {

	private final static String TAG = "CollectProtocal";

	/**
	 * Holds the reply's code and msg keys as Gson fills them.
	 */
	public class CollectBean {
		public int code;
		public String msg;
	}

	public CollectProtocal(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("https://www.store.example").append("/api/market/updateMyCollectPlan");
		return sb.toString();
	}

	@Override
	public CollectBean processJson(String jsonStr) {

		CollectBean collectBean = null;
		try {
			collectBean = mGson.fromJson(jsonStr, CollectBean.class);
		} catch (JsonSyntaxException e) {
			Log.d(TAG, "解析JsonString失败");
		}
		return collectBean;
	}
}
