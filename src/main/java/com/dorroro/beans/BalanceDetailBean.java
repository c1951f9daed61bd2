/*
 * Wraps a balance detail page: one Item that holds the account detail list and its paging info.
 */
package com.dorroro.beans;

import java.util.ArrayList;

public class BalanceDetailBean {

	private Item item;
	
	public Item getItem() {
		return item;
	}
	
	public void setItem(Item item) {
		this.item = item;
	}

	/**
	 * Non-static inner class, so each Item instance is tied to an enclosing BalanceDetailBean.
	 */
	public class Item{

		private SplitPageBean splitPage;
		
		private ArrayList<AccountDetailBean> detailList;

		public ArrayList<AccountDetailBean> getDetailList() {
			return detailList;
		}
		
		public void setDetailList(ArrayList<AccountDetailBean> detailList) {
			this.detailList = detailList;
		}
		
		public SplitPageBean getSplitPage() {
			return splitPage;
		}
		
		public void setSplitPage(SplitPageBean splitPage) {
			this.splitPage = splitPage;
		}
	}
}
