/*
 * Holds one page of best-selling products: an int code, a message, product items with seller and
 * media fields, and paging counts kept as ints rather than strings.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 热销bean
 */
public class HotCakesBean {
	public int code;
	public List<HotCakesItem> item;
	public String msg;
	public HotCakesSplitPage splitPage;

	public class HotCakesItem {
		public String functions;
		public String icon1;
		public String ids;
		public String name;
		public String pids;
		public String sp_ids;
		public String sp_name;
		public String vedio;
	}

	public class HotCakesSplitPage {
		public int currentPageCount;
		public int pageNumber;
		public int pageSize;
		public int totalPage;
		public int totalRow;
	}
}
