/*
 * Holds a browsing history response: an int code, a message and entries that carry a boolean
 * isChecked beside their text fields.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 浏览历史bean
 */
public class HistoryBean {
	public int code;
	public List<HistoryItem> item;
	public String msg;

	public class HistoryItem {
		public String createDate;
		public String myIds;
		public String picPath;
		public boolean isChecked;
		public String subTitle;
		public String title;
	}
}
