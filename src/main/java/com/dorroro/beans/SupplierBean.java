/*
 * Holds one supplier's ids and name, filled from a JSON object by parseJson.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应商
 */
public class SupplierBean {

	private String ids;
	private String name;

	public String getIds() {
		return ids;
	}

	public String getName() {
		return name;
	}

	/**
	 * A missing key makes getString throw and the error is only printed, so if only name is
	 * absent, ids is set while name stays as it was.
	 */
	public void parseJson(JSONObject jsonObject) {
		try {
			this.ids = jsonObject.getString("ids");
			this.name = jsonObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
