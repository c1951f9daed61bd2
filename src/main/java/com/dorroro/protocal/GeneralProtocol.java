/*
 * Wraps an arbitrary URL given at construction and rejects a null or empty one up front.
 * processJson parses nothing and always returns null.
 */
package com.dorroro.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.dorroro.base.BaseProtocal;

/**
 * 通用协议
 */
public class GeneralProtocol extends BaseProtocal {

 	private String protocolUrl;

	public GeneralProtocol(Context mContext, String url) {
		super(mContext);
		// TextUtils.isEmpty covers both null and "", so either fails construction.
		if (TextUtils.isEmpty(url))
			throw new IllegalArgumentException("url can't is null!");
		
		protocolUrl = url;
	}

	@Override
	public String protocalUrl() {
		return protocolUrl;
	}


	@Override
	public Object processJson(String jsonStr){
		return null;
	}


}
