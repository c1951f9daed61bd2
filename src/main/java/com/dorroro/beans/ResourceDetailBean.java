/*
 * Mirrors a response holding a code, a message and one ResourceDetailItem, whose offerMap list
 * holds Empolyee entries; every value is a public string field.
 */
package com.dorroro.beans;

import java.io.Serializable;
import java.util.List;

public class ResourceDetailBean implements Serializable {
	public String code;
	public String msg;

	public ResourceDetailItem item;

	/**
	 * These are non-static inner classes, so serializing an item or an Empolyee also writes the
	 * object that encloses it.
	 */
	public class ResourceDetailItem implements Serializable {
		public String status;
		public String detailIds;
		public String productIds;
		public String custMoble;
		public String custName;
		public String createdTime;
		public String orderIds;
		public String icon;
		public String describe;
		public String product_name;
		public String orderNo;
		public String productNum;

		public String offerMoney;
		public String custAddr;
		public String contactIds;
		public String contactName;
		public String contactAddr;
		public String contactMoble;
		public String custIds;
		public List<Empolyee> offerMap;

		public class Empolyee implements Serializable {
			public String remark;
			public String reasons;
			public String offerIds;
			public String url;
			public String offerDate;
			public String offerMoney;
			public String totalIncome;
			public String fileName;
			public String state;
		}
	}

}
