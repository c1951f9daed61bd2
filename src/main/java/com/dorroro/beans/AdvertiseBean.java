/*
 * Holds an advertisement response: a code, a message and a list of ad entries, each with picture,
 * position, title and link fields.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 广告bean
 */
public class AdvertiseBean {
	public String code;
	public List<AdItem> item;
	public String msg;

	public class AdItem {
		public String picPath;
		public String position;
		public String productDIds;
		public String productIds;
		public String title;
		public String type;
		public String viewUrl;
	}
}
