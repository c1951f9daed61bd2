/*
 * Area id and name, filled from a JSON object by parseJson.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One area of the area picker.
 */
public class AreaBean {

	private String areaId;
	private String areaName;

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void parseJson(JSONObject jsonObject) {
		try {
			// A missing key stops parsing and is only logged, leaving that field and any later one
			// null.
			this.areaId = jsonObject.getString("areaId");
			this.areaName = jsonObject.getString("areaName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
