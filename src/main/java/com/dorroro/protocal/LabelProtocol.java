/*
 * Requests the product label list from a fixed endpoint and maps the JSON reply onto LabelBean
 * through the inherited mGson instance.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.LabelBean;

public class LabelProtocol extends BaseProtocal<LabelBean> {

	public LabelProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example" + "/api/product/getProductLablesList";
	}

	@Override
	public LabelBean processJson(String jsonString) {
		return mGson.fromJson(jsonString, LabelBean.class);
	}

}
