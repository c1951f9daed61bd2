/*
 * Holds a list of invited teammates, each with a name, a mobile number and a join date, all as
 * strings.
 */
package com.dorroro.beans;

import java.util.ArrayList;

/**
 * 我的队友: the users this user invited.
 */
public class TeammateBean {

	private ArrayList<Item> item;

	public ArrayList<Item> getItem() {
		return item;
	}

	public static class Item {

		private String name;
		private String mobile;
		private String createDate;

		public String getName() {
			return name;
		}

		public String getMobile() {
			return mobile;
		}

		public String getCreateDate() {
			return createDate;
		}
	}
}
