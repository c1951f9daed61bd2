/*
 * Fetches the user's account information and parses it into MyWalletBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.MyWalletBean;

/**
 * *获取我的钱包的协议
 *
 */
public class MyWalletProtocol extends BaseProtocal<MyWalletBean> {


	public MyWalletProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		// The StringBuilder only joins the constant host and path, so the URL never differs
		// between calls.
		StringBuilder builder = new StringBuilder();
		builder.append("https://www.shop.example")
				.append("/api/user/getUserAccountInfo");
		return builder.toString();
	}

	@Override
	public MyWalletBean processJson(String jsonString) {
		return mGson.fromJson(jsonString, MyWalletBean.class);
	}

}
