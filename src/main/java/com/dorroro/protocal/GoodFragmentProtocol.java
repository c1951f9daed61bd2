/*
 * Requests the my-product-details endpoint, logs the raw JSON and parses it into a
 * ProductDetailBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ProductDetailBean;
import com.dorroro.utils.LogUtils;

/**
 * <p>Title: GoodFragmentProtocol</p>
 * <p>Description:我的选品对像</p>
 */
public class GoodFragmentProtocol extends BaseProtocal<ProductDetailBean>{

	public GoodFragmentProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/product/myProductDetails";
	}

	@Override
	public ProductDetailBean processJson(String jsonStr) {
		// Calling toString on jsonStr means a null body throws NullPointerException before
		// parsing.
		LogUtils.d("ProductDetailBean--Json", jsonStr.toString());
		return mGson.fromJson(jsonStr , ProductDetailBean.class);
	}

}
