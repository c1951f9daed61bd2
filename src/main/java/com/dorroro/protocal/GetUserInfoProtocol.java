/*
 * Loads user info and returns it as an org.json JSONObject instead of a bean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoProtocol extends BaseProtocal<JSONObject> {

	public GetUserInfoProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		return "https://www.store.example"+"/api/user/getUserInfo";
	}

	@Override
	public JSONObject processJson(String jsonStr) {

		JSONObject jsonObject = null;
		// On malformed text the stack trace is printed and null is returned, so callers must check
		// for null.
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
