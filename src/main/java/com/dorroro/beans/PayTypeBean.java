/*
 * Carries a pay type as an int code and its display name; unlike the reply beans it has setters,
 * so the app fills it itself before handing it on.
 */
package com.dorroro.beans;

/**
 * The pay type chosen on PayTypeSelectActivity, posted to the order screen.
 */
public class PayTypeBean {

	private int payType;
	private String payTyeName;

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getPayTyeName() {
		return payTyeName;
	}

	public void setPayTyeName(String payTyeName) {
		this.payTyeName = payTyeName;
	}
}
