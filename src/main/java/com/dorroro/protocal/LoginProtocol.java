/*
 * Sends the login request to a fixed endpoint.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;

/**
 * 登录的网络协议
 *
 */
public class LoginProtocol extends BaseProtocal<String> {

	public LoginProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/user/login";
	}

	@Override
	public String processJson(String jsonString) {
		
		// Returns the response text unparsed, so any decoding of the login result is left to the
		// caller.
		return jsonString;
	}

}
