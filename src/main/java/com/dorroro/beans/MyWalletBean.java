/*
 * Holds the wallet reply as a single item object, not a list, whose fields give the balance,
 * recharge and payment amounts and the income, expense and commission totals.
 */
package com.dorroro.beans;

/**
 * 我的钱包: balance and totals, all amounts as strings.
 */
public class MyWalletBean {

	private Item item;

	public Item getItem() {
		return item;
	}

	/**
	 * Every amount is a String, so a caller must parse it before doing any arithmetic or
	 * comparison on it.
	 */
	public static class Item {

		private String balance;
		private String recharge;
		private String payment;
		private String totalIncome;
		private String totalExpends;
		private String lastCommission;
		private String totalCommission;

		public String getBalance() {
			return balance;
		}

		public String getRecharge() {
			return recharge;
		}

		public String getPayment() {
			return payment;
		}

		public String getTotalIncome() {
			return totalIncome;
		}

		public String getTotalExpends() {
			return totalExpends;
		}

		public String getLastCommission() {
			return lastCommission;
		}

		public String getTotalCommission() {
			return totalCommission;
		}
	}
}
