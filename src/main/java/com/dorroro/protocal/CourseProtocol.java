/*
 * Ties the product files list endpoint to CourseBean parsing and reuses the base class's request
 * flow.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.CourseBean;

public class CourseProtocol extends BaseProtocal<CourseBean>{

	public CourseProtocol(Context mContext) {
		super(mContext);
	}

	@Override
	public String protocalUrl() {
		return "https://www.store.example" + "/api/product/getProductFilesList";
	}

	@Override
	public CourseBean processJson(String jsonStr) {
		// Unparseable JSON throws from Gson here.
		return mGson.fromJson(jsonStr, CourseBean.class);
	}
}
