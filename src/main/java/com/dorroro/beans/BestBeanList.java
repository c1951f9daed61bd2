/*
 * Reply wrapper for one page of products: the result code, the BestGoodBean list, and paging info
 * reused from SearchResultBean.Spage.
 */
package com.dorroro.beans;

import java.util.ArrayList;

/**
 * One page of the product list. The paging values of splitPage are strings.
 */
public class BestBeanList {

	private String code;
	private String msg;
	private ArrayList<BestGoodBean> item;
	private SearchResultBean.Spage splitPage;

	public String getCode() {
		return code;
	}

	public ArrayList<BestGoodBean> getItem() {
		return item;
	}

	public SearchResultBean.Spage getSplitPage() {
		return splitPage;
	}
}
