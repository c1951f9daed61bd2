/*
 * Reply wrapper listing invoice types. Each Item carries an id, a name and a tax rate, plus two
 * fields that have setters.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 发票类型列表
 */
public class BillBean {

	private List<Item> item;

	public List<Item> getItem() {
		return item;
	}

	/**
	 * taxRate is a decimal string ("0.06" is 6%). isCheck and invokeTitle are set on the phone.
	 */
	public static class Item {

		private String billId;
		private String billName;
		/**
		 * Kept as text, so it must be parsed before any arithmetic; for example, 100 at "0.06"
		 * gives 6 of tax.
		 */
		private String taxRate;
		private String invokeTitle;
		private String isCheck;

		public String getBillId() {
			return billId;
		}

		public String getBillName() {
			return billName;
		}

		public String getTaxRate() {
			return taxRate;
		}

		public String getInvokeTitle() {
			return invokeTitle;
		}

		public void setInvokeTitle(String invokeTitle) {
			this.invokeTitle = invokeTitle;
		}

		public String getIsCheck() {
			return isCheck;
		}

		public void setIsCheck(String isCheck) {
			this.isCheck = isCheck;
		}
	}
}
