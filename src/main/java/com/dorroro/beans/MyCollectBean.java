/*
 * Holds the saved-items response: an int code, a message and entries with title, picture, date and
 * a boolean isChecked.
 */
package com.dorroro.beans;

import java.util.List;

public class MyCollectBean {
	
	public int code;
	public List<MyCollectItem> item;
	public String msg;
	public class MyCollectItem {
		
		public String createDate;
		public String ids;
		public boolean isChecked;
		public String pName;
		public String picPath;
		public String subTitle;
		public String title;
		
	}
}
