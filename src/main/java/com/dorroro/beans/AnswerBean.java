/*
 * Mutable holder of one reply: who answered, the message and answerType, all strings with a getter
 * and setter each.
 */
package com.dorroro.beans;

/**
 * A reply to a course question.
 */
public class AnswerBean {

	private String answerUser;
	private String answerMsg;
	private String answerType;

	public String getAnswerUser() {
		return answerUser;
	}

	public void setAnswerUser(String answerUser) {
		this.answerUser = answerUser;
	}

	public String getAnswerMsg() {
		return answerMsg;
	}

	public void setAnswerMsg(String answerMsg) {
		this.answerMsg = answerMsg;
	}

	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}
}
