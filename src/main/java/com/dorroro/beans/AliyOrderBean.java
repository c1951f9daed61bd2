/*
 * Immutable description of one Alipay payment, with every field set in the constructor. price is a
 * string, and orderNo names the order being paid.
 */
package com.dorroro.beans;

/**
 * What an Alipay payment is for. type is PayType.RECHARGE or PayType.PAY; orderNo is null for a
 * recharge.
 */
public class AliyOrderBean {

	private int type;
	private String subject;
	private String body;
	private String price;
	private String orderNo;

	public AliyOrderBean(int type, String subject, String body, String price, String orderNo) {
		this.type = type;
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.orderNo = orderNo;
	}

	public int getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}

	public String getOrderNo() {
		return orderNo;
	}
}
