/*
 * Requests the advertisement list and parses its JSON into an AdvertiseBean through the inherited
 * Gson.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.AdvertiseBean;

/**
 * 获取广告条
 *
 */
public class GetAdProtocol extends BaseProtocal<AdvertiseBean>
{

	public GetAdProtocol(Context mContext)
	{
		super(mContext);
	}

	@Override
	public String protocalUrl()
	{
		return "https://www.store.example" + "/api/adv/getAdvertisementList";
	}

	@Override
	public AdvertiseBean processJson(String jsonStr)
	{
		// Unparseable JSON throws from here.
		return mGson.fromJson(jsonStr, AdvertiseBean.class);
	}
}
