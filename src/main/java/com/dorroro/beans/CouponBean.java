/*
 * Holds one page of coupons: the coupon list and its paging info. Each Item carries a coupon's id,
 * amount, spending threshold, name, type, expiry time and merchant, all as strings. Items have
 * plain getters and setters, with no parsing or checks.
 */
package com.dorroro.beans;

import java.util.ArrayList;

public class CouponBean {

	private ArrayList<Item> item;
	
	private SplitPageBean splitPage;
	
	public ArrayList<Item> getItem() {
		return item;
	}
	
	public void setItem(ArrayList<Item> item) {
		this.item = item;
	}
	
	public SplitPageBean getSplitPage() {
		return splitPage;
	}
	
	public void setSplitPage(SplitPageBean splitPage) {
		this.splitPage = splitPage;
	}
	
	/**
	 * Non-static inner class, so code outside this file must create an Item through a CouponBean
	 * instance, as outer.new Item().
	 */
	public class Item{
		
		/**
		 * Expiry time as received, kept as an unparsed string.
		 */
		private String failureTime;
		public String getFailureTime() {
			return failureTime;
		}
		
		public void setFailureTime(String failureTime) {
			this.failureTime = failureTime;
		}
		
		public String getCouponsId() {
			return couponsId;
		}
		
		public void setCouponsId(String couponsId) {
			this.couponsId = couponsId;
		}
		
		public String getCouponsPrice() {
			return couponsPrice;
		}
		
		public void setCouponsPrice(String couponsPrice) {
			this.couponsPrice = couponsPrice;
		}
		
		/**
		 * 优惠券Id
		 */
		private String couponsId;
		
		/**
		 * 金额
		 */
		private String couponsPrice;
		
		/**
		 * Coupon type code, stored as a string and not interpreted here.
		 */
		private String type;
		
		/**
		 * 使用条件
		 */
		private String consumePrice;
		
		/**
		 * 优惠券名称
		 */
		private String name;
		
		/**
		 * 商家ID
		 */
		private String spId;
		
		/**
		 * 商家名称
		 */
		private String spName;
		
		/**
		 * Kept apart from couponsId; neither value is derived from the other.
		 */
		private String ids;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}
		
		public String getSpId() {
			return spId;
		}
		
		public void setSpId(String spId) {
			this.spId = spId;
		}
		
		public String getConsumePrice() {
			return consumePrice;
		}
		
		public void setConsumePrice(String consumePrice) {
			this.consumePrice = consumePrice;
		}
		
		public String getSpName() {
			return spName;
		}
		
		public void setSpName(String spName) {
			this.spName = spName;
		}
		
		public String getIds() {
			return ids;
		}
		
		public void setIds(String ids) {
			this.ids = ids;
		}
	}
}
