/*
 * Requests the user's coupon information and converts the JSON response to a CouponBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.CouponBean;

/**
 * <p>Title: CouponProtocol</p>
 * <p>Description:优惠卷的接口</p>
 */
public class CouponProtocol extends BaseProtocal<CouponBean>{
	
	
	public CouponProtocol( Context mContext) {
		super(mContext);
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#protocalUrl()
	 */
	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/user/getCouponsInfo";
	}

	@Override
	public CouponBean processJson(String jsonStr) {
          // A parse failure propagates from Gson instead of returning null.
          return mGson.fromJson(jsonStr, CouponBean.class);
	}
}
