/*
 * Points the base request at the contact-detail endpoint and converts the response into a
 * ContactDetailBean. Request parameters come from BaseProtocal's callers; this class adds none.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ContactDetailBean;

/**
 * <p>Title: ContactDetailProtocol</p>
 * <p>Description:查看客户联系人详情</p>
 */
public class ContactDetailProtocol extends BaseProtocal<ContactDetailBean> {
	public ContactDetailProtocol(Context mContext) {
		super(mContext);
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#protocalUrl()
	 */
	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/customer/viewContactDetail";
	}

	/* (non-Javadoc)
	 * @see com.dorroro.base.BaseProtocal#processJson(java.lang.String)
	 */
	@Override
	public ContactDetailBean processJson(String jsonStr) {
		// Malformed JSON is not caught here, so Gson's exception reaches the caller.
		return mGson.fromJson(jsonStr, ContactDetailBean.class);
	}
}
