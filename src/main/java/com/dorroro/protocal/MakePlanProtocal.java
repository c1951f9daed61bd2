/*
 * Requests the supplier marketing-plan list from a fixed endpoint and parses the reply into
 * SupplierPlanBean.
 */
package com.dorroro.protocal;

import android.content.Context;
import android.util.Log;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.SupplierPlanBean;

/**
 * 
 *供应商策划方案的网络协议
 *
 */
public class MakePlanProtocal extends BaseProtocal<SupplierPlanBean> {

	private static final String TAG = "MakePlanProtocal";

	public MakePlanProtocal(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.shop.example/api/market/getMarketPlanList";
	}

	@Override
	public SupplierPlanBean processJson(String jsonString) {
		// Logs the whole raw reply at debug level before parsing, so a malformed body still
		// reaches logcat if fromJson then throws.
		Log.d(TAG,"jsonString" + jsonString);
		 
		return mGson.fromJson(jsonString, SupplierPlanBean.class);
		
	}

}
