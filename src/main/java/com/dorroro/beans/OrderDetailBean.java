/*
 * Holds the full detail of one order. The order's own fields sit in item, reached through a
 * getter. supplierHandleInfo is a public field beside it that describes the supplier's side: the
 * service contact, the implementers, delivery and invoice shipping. Every value is a String,
 * amounts and codes alike, so codes such as orderType or status are compared as text like "0", not
 * as numbers.
 */
package com.dorroro.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One order in full. supplierHandleInfo sits beside item and says how far the supplier got.
 */
public class OrderDetailBean {

	private Item item;
	/**
	 * Public with no getter, unlike item, so callers read it directly. OrderDetailBean itself is
	 * not Serializable, so only this part can be put into an Intent or Bundle on its own.
	 */
	public SupplierHandle supplierHandleInfo;

	public Item getItem() {
		return item;
	}

	/**
	 * orderType "0" a product order, "1" a resource order; payWay and the states are codes too.
	 */
	public static class Item {

		private String orderNo;
		private String orderTime;
		private String productNum;
		private String orderMoney;
		private String product_name;
		private String orderType;
		private String amount;
		private String couponsPrice;
		private String totalIncome;
		private String status;
		private String paystatus;
		private String payWay;
		private String productPrice;
		private String offerMoney;
		private String billInfo;
		private String isNeedBill;
		private String icon;

		public String getOrderNo() {
			return orderNo;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public String getProductNum() {
			return productNum;
		}

		public String getOrderMoney() {
			return orderMoney;
		}

		public String getProduct_name() {
			return product_name;
		}

		public String getOrderType() {
			return orderType;
		}

		public String getAmount() {
			return amount;
		}

		public String getCouponsPrice() {
			return couponsPrice;
		}

		public String getTotalIncome() {
			return totalIncome;
		}

		public String getStatus() {
			return status;
		}

		public String getPaystatus() {
			return paystatus;
		}

		public String getPayWay() {
			return payWay;
		}

		public String getProductPrice() {
			return productPrice;
		}

		public String getOfferMoney() {
			return offerMoney;
		}

		public String getBillInfo() {
			return billInfo;
		}

		public String getIsNeedBill() {
			return isNeedBill;
		}

		public String getIcon() {
			return icon;
		}
	}

	/**
	 * 实施进度. The *Need flags are "1" when that part applies; handleStatus "0" means not started.
	 */
	public static class SupplierHandle implements Serializable {
		/**
		 * All fields are public strings read directly by callers; the flags and handleStatus are
		 * compared as text such as "1" or "0", not parsed into numbers.
		 */
		public String handleStatus;
		public String csName;
		public String csTel;
		public String impNeed;
		public List<ImlBean> impList;
		public String delNeed;
		public String delName;
		public String delNo;
		public String billNeed;
		public String billDelName;
		public String billDelNo;
	}

	/**
	 * 实施人员
	 */
	public static class ImlBean implements Serializable {
		/**
		 * ImlBean has to stay Serializable, because serializing a SupplierHandle also writes each
		 * element of its impList.
		 */
		public String impName;
		public String impTel;
		public String impremark;
	}
}
