/*
 * Fills the inherited price fields from one JSON object, reading seven keys in order; a missing
 * key stops the reads there and is only printed.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailPrices extends PricesBaseBean{

	public void parseJson(JSONObject json) {
		try {
			detailId = json.getString("detailId");
			detailName = json.getString("detailName");
			price = json.getString("price");
			platformPrice = json.getString("platformPrice");
			marketPrice = json.getString("marketPrice");
			desc = json.getString("desc");
			teamPrice = json.getString("teamPrice");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
