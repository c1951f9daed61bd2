/*
 * Requests the message list from a fixed endpoint and parses it into MessageBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.MessageBean;
import com.dorroro.utils.LogUtils;

/**
 * 消息模块请求的协议
 *
 */
public class MyMessageProtocol extends BaseProtocal<MessageBean> {


	public MyMessageProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/msg/getMsgList";
	}

	@Override
	public MessageBean processJson(String jsonString) {
		// Logs the raw reply through LogUtils before parsing, so the body is recorded even if
		// fromJson then throws.
		LogUtils.d("Message --- " + jsonString);
		return mGson.fromJson(jsonString, MessageBean.class);
	}
	

}
