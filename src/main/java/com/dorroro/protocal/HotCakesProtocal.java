/*
 * Requests the common product list, the same path BeastGoodProtocol uses, and maps the reply into
 * a HotCakesBean instead of a BestBeanList.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.HotCakesBean;

/**
 * <p>Title: HotCakesProtocal</p>
 * <p>Description:热门订单和处理之前的接口</p>
 */
public class HotCakesProtocal extends BaseProtocal<HotCakesBean> {

	public HotCakesProtocal(Context mContext) {
		super(mContext);
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#protocalUrl()
	 */
	@Override
	public String protocalUrl() {
		// A fresh StringBuffer is built on each call, but the joined URL never varies.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("https://www.store.example").append("/api/product/GetCommonProductList");
		return stringBuffer.toString();
	}
	

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#processJson(java.lang.String)
	 */
	@Override
	public HotCakesBean processJson(String jsonStr) {
	      return mGson.fromJson(jsonStr, HotCakesBean.class);
	}
}
