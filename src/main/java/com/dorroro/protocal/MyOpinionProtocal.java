/*
 * Extends BaseProtocal without a type argument; protocalUrl and processJson both return null,
 * whatever response text is passed in.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;

/**
 * 填写提交意见的协议
 *
 */
public class MyOpinionProtocal extends BaseProtocal {

	public MyOpinionProtocal(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return null;
	}

	@Override
	public Object processJson(String jsonString) {
		return null;
	}

}
