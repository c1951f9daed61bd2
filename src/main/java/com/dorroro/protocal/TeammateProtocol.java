/*
 * Requests the invitee list from the invite API and parses the reply into TeammateBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.TeammateBean;

/**
 * 我的队友
 *
 */
public class TeammateProtocol extends BaseProtocal<TeammateBean> {

	public TeammateProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		// The StringBuffer only joins the constant host and path, so the URL is the same on every
		// call.
		StringBuffer url = new StringBuffer();
		url.append("https://www.shop.example").append("/api/invite/getInviteeList");
		return url.toString();
	}

	@Override
	public TeammateBean processJson(String jsonString) {
		return mGson.fromJson(jsonString,
				TeammateBean.class);
	}

}
