/*
 * Mirrors a response with a code, a message, a list of ResourceItem entries and paging data in
 * splitPage, all as public string fields with no parsing code here.
 */
package com.dorroro.beans;

import java.util.List;

public class ResourceBean {
	public String code;
	public String msg;

	public List<ResourceItem> item;

	public PageBean splitPage;

	/**
	 * ResourceItem and PageBean are non-static inner classes, so each instance is tied to an
	 * enclosing ResourceBean.
	 */
	public class ResourceItem {
		public String status;
		public String productIds;
		public String functions;
		public String orderNo;
		public String totalIncome;
		public String createdTime;
		public String orderIds;
		public String pids;
		public String icon1;
		public String name;
		public String detailIds;
		public String sp_name;
		public String offerMoney;
		public String contactIds;
		public String contactName;
		public String productNum;
		public String contactAddr;
		public String contactMoble;
		public String sp_ids;
	}

	public class PageBean {
		public String currentPageCount;
		public String pageNumber;
		public String pageSize;
		public String totalPage;
		public String totalRow;
	}
}
