/*
 * Holds one shared strategy in a single item object: its picture path, title, author and creation
 * date, the sharer's name, idea and mobile, the description and detail text, and the related
 * market ids.
 */
package com.dorroro.beans;

/**
 * A strategy as one seller shared it, with the seller's idea and contact.
 */
public class ShareInfoBean {

	private Item item;

	public Item getItem() {
		return item;
	}

	/**
	 * Every field is a String, including createDate and marketIds, so any date handling or id
	 * splitting is left to the caller.
	 */
	public static class Item {

		private String picPath;
		private String title;
		private String shareUser;
		private String idea;
		private String author;
		private String createDate;
		private String desc;
		private String details;
		private String mobile;
		private String marketIds;

		public String getPicPath() {
			return picPath;
		}

		public String getTitle() {
			return title;
		}

		public String getShareUser() {
			return shareUser;
		}

		public String getIdea() {
			return idea;
		}

		public String getAuthor() {
			return author;
		}

		public String getCreateDate() {
			return createDate;
		}

		public String getDesc() {
			return desc;
		}

		public String getDetails() {
			return details;
		}

		public String getMobile() {
			return mobile;
		}

		public String getMarketIds() {
			return marketIds;
		}
	}
}
