/*
 * Fetches the customer contacts list. The endpoint URL is fixed, and the reply is logged in full
 * before Gson maps it into a ContactBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ContactBean;
import com.dorroro.utils.LogUtils;

/**
 * <p>Title: ContactProtocol</p>
 * <p>Description:对联系人进行实例化的对象</p>
 */
public class ContactProtocol extends BaseProtocal<ContactBean>{

	public ContactProtocol(Context mContext) {
		super(mContext);
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#protocalUrl()
	 */
	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/customer/getContactsList";
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#processJson(java.lang.String)
	 */
	@Override
	public ContactBean processJson(String jsonStr) {
		// Logs the whole body, so large lists produce long debug lines.
		LogUtils.d("联系人的jsongString == " + jsonStr);
		return mGson.fromJson(jsonStr, ContactBean.class);
	}
	
	

}
