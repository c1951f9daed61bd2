/*
 * Requests the area for a position from a fixed endpoint and turns the reply's item object into
 * one LocationBean.Item.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.LocationBean;
import com.google.gson.JsonParser;

/**
 * 
 * <p>Title: LocationProtocol</p>
 * <p>getLocationArea:根据经纬度(latValue, lngValue)获取所在区域</p>
 *
 */
public class LocationProtocol extends BaseProtocal<LocationBean.Item>{

	public LocationProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		StringBuilder sb = new StringBuilder();
		return sb.append("https://www.store.example")
		.append("/api/area/getLocationArea")
		.toString()
		.trim();
	}

	/**
	 * Throws when the reply is not a JSON object. When item is missing, the element is null and
	 * fromJson returns null, so callers must handle a null result.
	 */
	@Override
	public LocationBean.Item processJson(String jsonStr) {
		// The reply's "item" is one area object.
		return mGson.fromJson(JsonParser.parseString(jsonStr).getAsJsonObject().get("item"), LocationBean.Item.class);
	}

}
