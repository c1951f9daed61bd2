/*
 * Sends data to an endpoint chosen at run time and parses the server's reply into
 * ReportResultBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.utils.LogUtils;

/**
 * 向服务器上报数据的协议
 *
 */
public class ReportServerProtocol extends BaseProtocal<ReportResultBean> {

	/**
	 * protocalUrl returns this value, and it stays null until setUrl is called, so set it before
	 * the request is made.
	 */
	private String url;

	public ReportServerProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return url;
	}
	
	/**
	 * 设置请求地址的方法
	 *
	 */
	public void setUrl(String  url){
		this.url = url;
	}

	@Override
	public ReportResultBean processJson(String jsonString) {
		
		LogUtils.d("ReportServerProtocol", jsonString);
		return mGson.fromJson(jsonString, ReportResultBean.class);
	}	
}
