/*
 * Holds the user's messages as a list of items, each with a title, a send date and the message
 * text, all kept as strings.
 */
package com.dorroro.beans;

import java.util.ArrayList;

/**
 * 我的消息
 */
public class MessageBean {

	private ArrayList<Item> item;

	public ArrayList<Item> getItem() {
		return item;
	}

	public static class Item {

		private String title;
		private String sendDate;
		private String message;

		public String getTitle() {
			return title;
		}

		public String getSendDate() {
			return sendDate;
		}

		public String getMessage() {
			return message;
		}
	}
}
