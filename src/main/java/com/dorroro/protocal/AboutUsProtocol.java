/*
 * Request definition for the about-us endpoint: it supplies the endpoint URL and parses the
 * response JSON into an AboutUsBean with the mGson inherited from BaseProtocal.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.AboutUsBean;

/**
 * 
 * <p>
 * Title: AboutUsProtocol
 * </p>
 * <p>
 * Description:关于我们的接口
 * </p>
 * 
 */
public class AboutUsProtocol extends BaseProtocal<AboutUsBean> {

	public AboutUsProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("https://www.store.example").append("/api/version/getAboutus");
		return sb.toString();
	}

	@Override
	public AboutUsBean processJson(String jsonStr) {
		return mGson.fromJson(jsonStr, AboutUsBean.class);
	}

}
