/*
 * Mirrors a response with an int code, a message, one StrategyDetailsItemBean with the content
 * fields, and a StrategyDetailsShareInfo that holds only an idea string.
 */
package com.dorroro.beans;

import java.io.Serializable;

/**
 * 方案详情实体类
 */
@SuppressWarnings("all")
public class StrategyDetailsBean implements Serializable {
	public int code;
	public String msg;

	public StrategyDetailsItemBean item;
	public StrategyDetailsShareInfo shareInfo;

	public class StrategyDetailsShareInfo {
		public String idea;
	}

	public class StrategyDetailsItemBean {
		public String picPath;
		public String title;
		public String details;
		public String desc;
		public String ids;
		public String sp_name;
		public String author;
		public String sp_ids;
		public String createDate;
	}
}
