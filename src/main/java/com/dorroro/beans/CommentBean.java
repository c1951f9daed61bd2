/*
 * Mutable holder of one course question: its id, the asker's nick, the date, the text and the like
 * flag, plus its replies.
 */
package com.dorroro.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A question on a course with its replies (list). isPraise "1" when this user liked it.
 */
public class CommentBean {

	private String msgId;
	private String nickName;
	private String createDate;
	private String msg;
	private String isPraise;
	/**
	 * Starts empty rather than null. There is no setter, so callers add replies to the list that
	 * getList returns, which is this same list.
	 */
	private List<AnswerBean> list = new ArrayList<AnswerBean>();

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public List<AnswerBean> getList() {
		return list;
	}
}
