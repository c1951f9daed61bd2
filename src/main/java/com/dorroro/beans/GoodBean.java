/*
 * Holds one page of products: the list of product items and the paging totals that go with it.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * One page of the user's own products.
 */
public class GoodBean {

	private List<BestGoodBean> item;
	private SplitPageBean splitPage;

	public List<BestGoodBean> getItem() {
		return item;
	}

	public SplitPageBean getSplitPage() {
		return splitPage;
	}
}
