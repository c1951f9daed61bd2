/*
 * Holds one order line: order number, status, payment state, totals and time, plus the ordered
 * product's id, name, quantity, price and icon. parseJson fills it from JSON, and it travels
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor write and
 * read its fifteen strings in the same order. Any new field must take the same position in both,
 * or every later field shifts.
 */
package com.dorroro.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListBean implements Parcelable {
	private String payWay;
	private String paystatus;
	private String status;
	private String amount;
	private String orderNo;
	private String orderIds;
	private String orderTime;
	private String orderMoney;
	private String icon;
	private String teamPrice;
	private String productNum;
	private String productIds;
	private String detailIds;
	private String productPrice;
	private String product_name;

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderIds() {
		return orderIds;
	}

	public void setOrderIds(String orderIds) {
		this.orderIds = orderIds;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTeamPrice() {
		return teamPrice;
	}

	public void setTeamPrice(String teamPrice) {
		this.teamPrice = teamPrice;
	}

	/**
	 * Public no-argument constructor that builds an empty bean for parseJson or the setters to
	 * fill; the Parcel constructor is separate.
	 */
	public OrderListBean() {
		super();
	}

	public String getProductNum() {
		return productNum;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public String getProductIds() {
		return productIds;
	}

	public void setProductIds(String productIds) {
		this.productIds = productIds;
	}

	public String getDetailIds() {
		return detailIds;
	}

	public void setDetailIds(String detailIds) {
		this.detailIds = detailIds;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	/**
	 * Copies the product and order keys into the fields; teamPrice is not read here and keeps its
	 * previous value. A missing key throws JSONException, which is printed, so keys read before it
	 * are stored and later ones keep their old values.
	 */
	public void parseJson(JSONObject jsonObject) {

		try {
			this.detailIds = jsonObject.getString("detailIds");
			this.product_name = jsonObject.getString("product_name");
			this.productIds = jsonObject.getString("productIds");
			this.productNum = jsonObject.getString("productNum");
			this.productPrice = jsonObject.getString("productPrice");

			this.icon = jsonObject.getString("icon");
			// status is read as an int and stored as its decimal string, so a value of 3 becomes
			// "3".
			this.status = jsonObject.getInt("status")+"";
			this.orderTime = jsonObject.getString("orderTime");
			this.amount = jsonObject.getString("amount");
			this.orderMoney = jsonObject.getString("orderMoney");
			this.orderIds = jsonObject.getString("orderIds");
			this.paystatus = jsonObject.getString("paystatus");
			this.productPrice = jsonObject.getString("productPrice");
			this.payWay = jsonObject.getString("payWay");
			this.orderNo = jsonObject.getString("orderNo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them: product fields first, then
	 * order fields, then icon and teamPrice.
	 */
	protected OrderListBean(Parcel in) {
		productNum = in.readString();
		productIds = in.readString();
		detailIds = in.readString();
		productPrice = in.readString();
		product_name = in.readString();
		payWay = in.readString();
		paystatus = in.readString();
		status = in.readString();
		amount = in.readString();
		orderIds = in.readString();
		orderNo = in.readString();
		orderTime = in.readString();
		orderMoney = in.readString();
		icon = in.readString();
		teamPrice = in.readString();
	}

	/**
	 * Parcelable.Creator that Android uses to rebuild single instances and arrays from a Parcel;
	 * it must stay a public static field named CREATOR.
	 */
	public static final Creator<OrderListBean> CREATOR = new Creator<OrderListBean>() {
		@Override
		public OrderListBean createFromParcel(Parcel in) {
			return new OrderListBean(in);
		}

		@Override
		public OrderListBean[] newArray(int size) {
			return new OrderListBean[size];
		}
	};

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored; a null string is written as null and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productNum);
		dest.writeString(productIds);
		dest.writeString(detailIds);
		dest.writeString(productPrice);
		dest.writeString(product_name);
		dest.writeString(payWay);
		dest.writeString(paystatus);
		dest.writeString(status);
		dest.writeString(amount);
		dest.writeString(orderIds);
		dest.writeString(orderNo);
		dest.writeString(orderTime);
		dest.writeString(orderMoney);
		dest.writeString(icon);
		dest.writeString(teamPrice);
	}
}
