/*
 * Reply wrapper whose item holds the contact channels, email, weibo, weixin and mobile, all as
 * strings with getters only.
 */
package com.dorroro.beans;

/**
 * 关于我们: the company's contact channels.
 */
public class AboutUsBean {

	private Item item;

	public Item getItem() {
		return item;
	}

	public static class Item {

		private String email;
		private String weibo;
		private String weixin;
		private String mobile;

		public String getEmail() {
			return email;
		}

		public String getWeibo() {
			return weibo;
		}

		public String getWeixin() {
			return weixin;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
