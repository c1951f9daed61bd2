/*
 * Mirrors a response whose code is an int, with each ShareStrategyItem holding its own list of
 * ShareInfoBean entries.
 */
package com.dorroro.beans;

import java.util.List;

public class ShareStrategyBean {
	public int code;
	public String msg;

	public List<ShareStrategyItem> item;

	public class ShareInfoBean {
		public String sellerName;
		public String shareDate;
		public String sellerIds;
		public String idea;
		public String ids;
	}

	public class ShareStrategyItem {
		public String picPath;
		public String title;
		public String marketIds;
		public List<ShareInfoBean> shareInfo;
		public String desc;
	}
}
