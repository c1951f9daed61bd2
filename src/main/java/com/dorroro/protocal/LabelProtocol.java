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
		String url = "https://www.shop.example" + "/api/product/getProductLablesList";
		return url;
	}

	@Override
	public LabelBean processJson(String jsonString) {
		LabelBean labelBean = mGson.fromJson(jsonString, LabelBean.class);
		return labelBean;
	}

}
