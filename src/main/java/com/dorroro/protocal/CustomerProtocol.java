/*
 * Customer list request: protocalUrl joins the host constant and the list path, and processJson
 * hands the JSON to the shared Gson to build a CustomerBean. No parameters or session data are
 * added here.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.CustomerBean;

/**
 * 
 * <p>
 * Title: CustomerProtocol
 * </p>
 * <p>
 * Description:对客户进行序列化的接口
 * </p>
 * 
 */
public class CustomerProtocol extends BaseProtocal<CustomerBean> {

	public CustomerProtocol(Context mContext) {
		super(mContext);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorroro.base.BaseProtocal#protocalUrl()
	 */
	@Override
	public String protocalUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("https://www.store.example").append("/api/customer/getCustomerList");
		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorroro.base.BaseProtocal#processJson(java.lang.String)
	 */
	@Override
	public CustomerBean processJson(String jsonStr) {
		// Gson fills only fields whose names match the JSON keys.
		return mGson.fromJson(jsonStr, CustomerBean.class);
	}

}
