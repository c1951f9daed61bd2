/*
 * Fetches the user's sample products from a fixed endpoint and maps the JSON reply onto
 * SampleProductBean, with no logging or error handling around the parse.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.SampleProductBean;

/**
 * 获取我的寄样的协议
 *
 */
public class SampleProductProtocal extends
		BaseProtocal<SampleProductBean> {

	public SampleProductProtocal(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/product/getMyTestProduct";
	}

	@Override
	public SampleProductBean processJson(String jsonString) {
		return mGson.fromJson(
				jsonString, SampleProductBean.class);
	}

}
