/*
 * Lists the user's market plans: the fixed endpoint URL is handed to BaseProtocal and the reply is
 * parsed into a HistoryBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.HistoryBean;

/**
 * <p>Title: HistoryProtocal</p>
 * <p>Description:历史协议</p>
 */
public class HistoryProtocal extends BaseProtocal<HistoryBean> {

	public HistoryProtocal(Context mContext) {
		super(mContext);
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#protocalUrl()
	 */
	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/market/getMyMarketPlanList";
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#processJson(java.lang.String)
	 */
	@Override
	public HistoryBean processJson(String jsonStr) {
		// Gson returns null for an empty body and throws on malformed JSON.
		return mGson.fromJson(jsonStr, HistoryBean.class);
	}

}
