/*
 * Holds one page of communication history: a code, a message, paging info and entries that each
 * have a date, an id and a summary.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 沟通历史bean
 */
public class CommuHistoryBean {
	public String code;
	public List<CommuHistoryItem> item;
	public String msg;
	public SplitPageBean splitPage;

	public class CommuHistoryItem {
		public String date;
		public String ids;
		public String summary;
	}
}
