/*
 * Reply wrapper for one contact's full record, held as read-only strings in Item.
 */
package com.dorroro.beans;

/**
 * One contact in full. isdesign "1" marks a decision maker.
 */
public class ContactDetailBean {

	private Item item;

	public Item getItem() {
		return item;
	}

	/**
	 * Adds to ContactBean's row fields a landline in telphone, an email, the customerId and the
	 * isdesign flag.
	 */
	public static class Item {

		private String userName;
		private String userPosition;
		private String telphone;
		private String mobile;
		private String customerName;
		private String customerId;
		private String isdesign;
		private String address;
		private String email;

		public String getUserName() {
			return userName;
		}

		public String getUserPosition() {
			return userPosition;
		}

		public String getTelphone() {
			return telphone;
		}

		public String getMobile() {
			return mobile;
		}

		public String getCustomerName() {
			return customerName;
		}

		public String getCustomerId() {
			return customerId;
		}

		public String getIsdesign() {
			return isdesign;
		}

		public String getAddress() {
			return address;
		}

		public String getEmail() {
			return email;
		}
	}
}
