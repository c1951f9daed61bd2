/*
 * Supplies the bill list endpoint to BaseProtocal and turns its JSON body into a BillBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.BillBean;

/**
 * 
 * <p>
 * Title: BillProtocol
 * </p>
 * <p>
 * Description:获取账单列表的接口
 * </p>
 * 
 */
public class BillProtocol  extends BaseProtocal<BillBean> {

	public BillProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		// The StringBuffer only joins two fixed pieces, so the result is the same URL on every
		// call.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("https://www.store.example").append("/api/order/getBillList");
		return stringBuffer.toString();
	}

	@Override
	public BillBean processJson(String jsonStr) {
		return mGson.fromJson(jsonStr , BillBean.class);
	}
}
