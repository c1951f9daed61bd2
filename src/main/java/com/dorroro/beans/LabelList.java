/*
 * Wraps a list of whole LabelBean responses, each with its own label entries.
 */
package com.dorroro.beans;

import java.util.ArrayList;

public class LabelList {

	private ArrayList<LabelBean> item;
	
	public ArrayList<LabelBean> getItem() {
		return item;
	}
	
	public void setItem(ArrayList<LabelBean> item) {
		this.item = item;
	}
	
	
}
