/*
 * Holds one ordered product line: detail id, product name, product id, quantity and unit price,
 * all strings, filled by setters or by parseJson.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCarBean {
	
	private String detailIds;
	private String product_name;
	private String productIds;
	private String productNum;
	private String productPrice;
	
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
	 * Reads five string keys named exactly as the fields. A null object leaves every field
	 * unchanged. A missing key throws JSONException inside the try, which is printed, so keys read
	 * before it are stored and the rest keep their old values.
	 */
	public void parseJson(JSONObject jsonObject) {

		try {
			if(jsonObject!=null){
			this.detailIds = jsonObject.getString("detailIds");
			this.product_name = jsonObject.getString("product_name");
			this.productIds = jsonObject.getString("productIds");
			this.productNum = jsonObject.getString("productNum");
			this.productPrice = jsonObject.getString("productPrice");
	 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
