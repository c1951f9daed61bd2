/*
 * Mirrors a search response: a code, a message, a list of ResultItem entries and paging data in a
 * Spage object, all as public string fields.
 */
package com.dorroro.beans;

import java.util.List;

public class SearchResultBean {
	public String code;
	public String msg;

	public List<ResultItem> item;

	public Spage splitPage;

	public class Spage {
		public String currentPageCount;
		public String pageNumber;
		public String pageSize;
		public String totalPage;
		public String totalRow;
	}

	public class ResultItem {
		public String functions;
		public String icon1;
		public String vedio;
		public String ids;
		public String name;
		public String pids;
		public String sp_name;
		public String templateNo;
		public String sp_ids;
	}
}
