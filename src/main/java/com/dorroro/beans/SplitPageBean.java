/*
 * Holds the paging counts of a list reply, total pages and total rows, as ints.
 */
package com.dorroro.beans;

/**
 * Paging block of list replies ("splitPage").
 */
public class SplitPageBean {

	private int totalPage;
	private int totalRow;

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalRow() {
		return totalRow;
	}
}
