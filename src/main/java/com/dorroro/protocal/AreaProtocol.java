/*
 * Names the area endpoint and maps its JSON reply to a LocationBean through Gson.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.LocationBean;

/**
 * 
 * <p>Title: AreaProtocol</p>
 * <p>getAreaInfo:获取区域信息</p>
 *
 */
public class AreaProtocol extends BaseProtocal<LocationBean>{

	public AreaProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		StringBuilder sb = new StringBuilder();
		// trim removes only edge whitespace, and neither constant has any, so the URL comes out
		// unchanged.
		return sb.append("https://www.store.example")
		.append("/api/area/getArea")
		.toString()
		.trim();
	}

	@Override
	public LocationBean processJson(String jsonStr) {
		return mGson.fromJson(jsonStr, LocationBean.class);
	}

}
