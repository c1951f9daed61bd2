/*
 * Holds one page of order lines with its paging info. The list starts empty, so getItem returns a
 * non-null list until setItem stores null.
 */
package com.dorroro.beans;

import java.util.ArrayList;

public class OrderbeanList {

	private SplitPageBean splitPage;
	private ArrayList<OrderListBean> item = new ArrayList<OrderListBean>();

	public SplitPageBean getSplitPage() {
		return splitPage;
	}

	public void setSplitPage(SplitPageBean splitPage) {
		this.splitPage = splitPage;
	}

	public ArrayList<OrderListBean> getItem() {
		return item;
	}

	public void setItem(ArrayList<OrderListBean> item) {
		this.item = item;
	}

}
