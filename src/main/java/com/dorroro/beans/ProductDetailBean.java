/*
 * Builds a product detail from one JSON object by turning its "item", "Price" and "similarProduct"
 * arrays into lists of ProductDetailItem, ProductDetailPrices and SimilarProductBean, each entry
 * parsed by its own parseJson. The test product list is not read from JSON and stays null until
 * setTestProductBeans is called. Getters return the stored lists themselves, so changes made
 * through them change this bean.
 */
package com.dorroro.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailBean {
	private ArrayList<PricesBaseBean> Price = new ArrayList<PricesBaseBean>();
	private ArrayList<SimilarProductBean> similarProduct = new ArrayList<SimilarProductBean>();
	private ArrayList<ProductDetailItem> item = new ArrayList<ProductDetailItem>();
	private ArrayList<TestProductBean> testProduct;

	public ArrayList<TestProductBean> getTestProductBeans() {
		return testProduct;
	}

	public void setTestProductBeans(ArrayList<TestProductBean> testProduct) {
		this.testProduct = testProduct;
	}

	public ArrayList<SimilarProductBean> getSimilars() {
		return similarProduct;
	}

	public void setSimilars(ArrayList<SimilarProductBean> similars) {
		this.similarProduct = similars;
	}

	public ArrayList<ProductDetailItem> getItems() {
		return item;
	}

	public void setItems(ArrayList<ProductDetailItem> items) {
		this.item = items;
	}

	public ArrayList<PricesBaseBean> getPrices() {
		return Price;
	}

	public void setPrices(ArrayList<PricesBaseBean> prices) {
		this.Price = prices;
	}

	/**
	 * Arrays are read in the order item, Price, similarProduct. getJSONArray throws JSONException
	 * on a missing or non-array key, and that exception is only caught and printed, so a failure
	 * at "Price" leaves the new item list in place while Price and similarProduct keep their
	 * earlier contents.
	 */
	public void parseJson(JSONObject json) {
		try {

			// The local name item hides the field, so the field is reached as this.item below.
			JSONArray item = json.getJSONArray("item");
			if (item != null) {
				this.item = new ArrayList<ProductDetailItem>();
			}
			for (int i = 0; i < item.length(); i++) {
				JSONObject itemJson = item.getJSONObject(i);
				ProductDetailItem itemBean = new ProductDetailItem();
				itemBean.parseJson(itemJson);
				this.item.add(itemBean);
			}

			JSONArray price = json.getJSONArray("Price");
			if (price != null) {
				this.Price = new ArrayList<PricesBaseBean>();
			}
			for (int i = 0; i < price.length(); i++) {
				JSONObject priceJson = price.getJSONObject(i);
				ProductDetailPrices detailPrices = new ProductDetailPrices();
				detailPrices.parseJson(priceJson);
				Price.add(detailPrices);
			}

			JSONArray similar = json.getJSONArray("similarProduct");
			if (similar != null) {
				this.similarProduct = new ArrayList<SimilarProductBean>();
			}
			for (int i = 0; i < similar.length(); i++) {
				JSONObject simi = similar.getJSONObject(i);
				SimilarProductBean simiItem = new SimilarProductBean();
				simiItem.parseJson(simi);
				similarProduct.add(simiItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
