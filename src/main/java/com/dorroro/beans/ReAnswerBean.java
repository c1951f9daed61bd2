/*
 * Holds one reply's message, id, user, type and date as strings, filled by parseJson from keys of
 * the same names.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class ReAnswerBean {
	private String reAnswerMsg;
	private String reAnswerId;
	private String reAnswerUser;
	private String reAnswerType;

	public String getReAnswerType() {
		return reAnswerType;
	}

	public void setReAnswerType(String reAnswerType) {
		this.reAnswerType = reAnswerType;
	}



	private String reAnswerDate;
	public String getReAnswerId() {
		return reAnswerId;
	}

	public void setReAnswerId(String reAnswerId) {
		this.reAnswerId = reAnswerId;
	}

	public String getReAnswerUser() {
		return reAnswerUser;
	}

	public void setReAnswerUser(String reAnswerUser) {
		this.reAnswerUser = reAnswerUser;
	}

	public String getReAnswerMsg() {
		return reAnswerMsg;
	}

	public void setReAnswerMsg(String reAnswerMsg) {
		this.reAnswerMsg = reAnswerMsg;
	}

	public String getReAnswerDate() {
		return reAnswerDate;
	}

	public void setReAnswerDate(String reAnswerDate) {
		this.reAnswerDate = reAnswerDate;
	}

	/**
	 * Reads reAnswerDate first and reAnswerUser last. If a key is missing, getString throws, the
	 * exception is printed, and every field after it keeps its previous value. So a reply without
	 * reAnswerType still has its date and id set but no new type, message or user.
	 */
	public void parseJson(JSONObject json) {
		try {
			reAnswerDate =json.getString("reAnswerDate");
			reAnswerId = json.getString("reAnswerId");
			reAnswerType = json.getString("reAnswerType");
			reAnswerMsg = json.getString("reAnswerMsg");
			reAnswerUser =json.getString("reAnswerUser");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
