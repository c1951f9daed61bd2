/*
 * Holds the descriptive fields of one product entry as strings and fills them from a JSON object
 * in parseJson. ProductDetailBean.parseJson creates one instance per element of its "item" array.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailItem {
	private String functions;
	private String icons;
	private String ids;
	private String isExam;
	private String name;
	/**
	 * sp_ids and sp_name keep the underscored key names that parseJson reads.
	 */
	private String sp_ids;
	private String sp_name;
	private String icon1;
	private String marketArea;
	private String labelsName;
	private String servicePhone;
	/**
	 * parseJson never reads functionsNew, so it is only set through its setter.
	 */
	private String functionsNew;

	public String getFunctionsNew() {
		return functionsNew;
	}

	public void setFunctionsNew(String functionsNew) {
		this.functionsNew = functionsNew;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getMarketArea() {
		return marketArea;
	}

	public void setMarketArea(String marketArea) {
		this.marketArea = marketArea;
	}

	public String getLabelsName() {
		return labelsName;
	}

	public void setLabelsName(String labelsName) {
		this.labelsName = labelsName;
	}

	public String getFunctions() {
		return functions;
	}
	public void setFunctions(String functions) {
		this.functions = functions;
	}
	public String getSp_name() {
		return sp_name;
	}
	public void setSp_name(String sp_name) {
		this.sp_name = sp_name;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSp_ids() {
		return sp_ids;
	}
	public void setSp_ids(String sp_ids) {
		this.sp_ids = sp_ids;
	}
	public String getIcons() {
		return icons;
	}
	public void setIcons(String icons) {
		this.icons = icons;
	}
	public String getIsExam() {
		return isExam;
	}
	public void setIsExam(String isExam) {
		this.isExam = isExam;
	}


	/**
	 * Reads eleven keys with getString in the order shown, each into the field of the same name.
	 * getString throws JSONException at the first missing key, and the exception is only printed.
	 * Fields read before it hold new values, the rest keep their old ones (null on a new object),
	 * and the caller gets no signal. For example, a JSON without "icon1" sets functions through
	 * sp_name and leaves icon1, marketArea, labelsName and servicePhone untouched.
	 */
	public void parseJson(JSONObject json) {
		try {
			functions = json.getString("functions");
			icons = json.getString("icons");
			ids = json.getString("ids");
			isExam = json.getString("isExam");
			name = json.getString("name");
			sp_ids = json.getString("sp_ids");
			sp_name = json.getString("sp_name");
			icon1 = json.getString("icon1");
			marketArea = json.getString("marketArea");
			labelsName = json.getString("labelsName");
			servicePhone = json.getString("servicePhone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
