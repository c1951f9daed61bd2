/*
 * Mutable pair of a tab index and its count text, set field by field.
 */
package com.dorroro.beans;

/**
 * Tab title with its count, posted by a coupon page (index 0 unused, 1 used, 2 expired).
 */
public class CouponAmountBean {

	private int index;
	private String amount;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
