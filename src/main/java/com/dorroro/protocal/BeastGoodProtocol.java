/*
 * Describes the common product list request. The URL is two appended constants, and the JSON reply
 * is logged and then parsed into a BestBeanList.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.BestBeanList;
import com.dorroro.utils.LogUtils;

/**
 * <p>Title: BeastGoodProtocol</p>
 * <p>Description: 对爆品进行实例化的对象</p>
 */
public class BeastGoodProtocol extends BaseProtocal<BestBeanList> {

	public BeastGoodProtocol(Context mContext) {
		super(mContext);
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#protocalUrl()
	 */
	@Override
	public String protocalUrl() {
		StringBuilder sb = new StringBuilder();
		// HotCakesProtocal requests this same path but parses the reply into a different bean.
		return sb.append("https://www.store.example")
	
		.append("/api/product/GetCommonProductList")
		
		.toString();
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#processJson(java.lang.String)
	 */
	@Override
	public BestBeanList processJson(String jsonStr) {
		LogUtils.d("首页", "jsonString == " + jsonStr);
		return mGson.fromJson(jsonStr, BestBeanList.class);
	}

}
