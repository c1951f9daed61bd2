/*
 * Reply wrapper for one page of contacts: the Item list and its SplitPageBean paging data.
 */
package com.dorroro.beans;

import java.util.ArrayList;

/**
 * One page of contacts.
 */
public class ContactBean {

	private ArrayList<Item> item;
	private SplitPageBean splitPage;

	public ArrayList<Item> getItem() {
		return item;
	}

	public SplitPageBean getSplitPage() {
		return splitPage;
	}

	/**
	 * Summary row of a contact: ids, name, position, customer name, mobile and address, all
	 * read-only strings.
	 */
	public static class Item {

		private String ids;
		private String userName;
		private String userPosition;
		private String customerName;
		private String mobile;
		private String address;

		public String getIds() {
			return ids;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserPosition() {
			return userPosition;
		}

		public String getCustomerName() {
			return customerName;
		}

		public String getMobile() {
			return mobile;
		}

		public String getAddress() {
			return address;
		}
	}
}
