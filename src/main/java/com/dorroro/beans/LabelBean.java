/*
 * Holds a label response: a code, a message and label entries, each with an id and a name.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 
 * Description：标签bean
 */
public class LabelBean{

	public String code;
	public List<LabelItem> item;
	public String msg;
	public class LabelItem{
		public String labelId;
		public String labelName;
	}
}
