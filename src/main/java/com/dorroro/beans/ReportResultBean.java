/*
 * Holds a bare reply that carries only a result code and a message, both as strings.
 */
package com.dorroro.beans;

/**
 * Reply of calls that only report an outcome: code and msg.
 */
public class ReportResultBean {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
