/*
 * Read-only holder of one balance movement: description, create date, type and fee, all kept as
 * strings.
 */
package com.dorroro.beans;

/**
 * One movement of the balance (an entry of BalanceDetailBean's detailList).
 */
public class AccountDetailBean {

	private String desc;
	private String createDate;
	private String type;
	private String fee;

	public String getDesc() {
		return desc;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getType() {
		return type;
	}

	public String getFee() {
		return fee;
	}
}
