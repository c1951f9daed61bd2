/*
 * Points BaseProtocal at the save-offer-again order endpoint and hands the raw response text back
 * unparsed as the result.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;

/**
 * 
 * <p>
 * Title: AcceptOrderProtocol
 * </p>
 * <p>
 * Description: 接单接口
 * </p>
 * 
 */
public class AcceptOrderProtocol extends BaseProtocal<String> {

	public AcceptOrderProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/intentionOrder/saveOfferAgain";
	}

	@Override
	public String processJson(String jsonStr) {
		
		// No parsing takes place: callers receive the raw JSON string.
		return jsonStr;
	}
}
