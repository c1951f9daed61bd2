/*
 * Holds one product entry with price, seller and media fields, filled either through setters or by
 * parseJson from a JSON object. parseJson reads only the identity, name and media keys, so the
 * price fields and isShareStock are set only through their setters. Two accessor pairs,
 * getFunctions/getFunction and setFunctions/setFunction, share the same functions field.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class BestGoodBean {
	
	private String functions;
	/**
	 * Backing field for getPrices and setPrices; no accessor carries its exact name.
	 */
	private String price;
	private String teamPrice;
	
	/**
	 * 平台价
	 */
	private String platformPrice;
	private String marketPrice;
	private String salePrice;
	
	private String isShareStock;
	private String pids;
	private String sp_name;
	private String ids;
	private String icon1;
	private String name;
	
	private String video;
	
	private String sp_ids;
	
	public String getFunctions() {
		return functions;
	}
	
	public void setFunctions(String functions) {
		this.functions = functions;
	}
	
	public String getPrices() {
		return price;
	}
	
	public void setPrices(String prices) {
		this.price = prices;
	}
	
	public String getTeamPrice() {
		return teamPrice;
	}
	
	public void setTeamPrice(String teamPrice) {
		this.teamPrice = teamPrice;
	}
	
	public String getPlatformPrice() {
		return platformPrice;
	}
	
	public void setPlatformPrice(String platformPrice) {
		this.platformPrice = platformPrice;
	}
	
	public String getMarketPrice() {
		return marketPrice;
	}
	
	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}
	
	public String getSalePrice() {
		return salePrice;
	}
	
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
	
	public String getIsShareStock() {
		return isShareStock;
	}
	
	public void setIsShareStock(String isShareStock) {
		this.isShareStock = isShareStock;
	}
	
	
	/**
	 * Reads the same field as getFunctions.
	 */
	public String getFunction() {
		return functions;
	}
	
	public void setFunction(String function) {
		this.functions = function;
	}
	
	public String getPids() {
		return pids;
	}
	
	public void setPids(String pids) {
		this.pids = pids;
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
	
	public String getIcon1() {
		return icon1;
	}
	
	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getVideo() {
		return video;
	}
	
	public void setVideo(String video) {
		this.video = video;
	}
	
	public String getSp_ids() {
		return sp_ids;
	}
	
	public void setSp_ids(String sp_ids) {
		this.sp_ids = sp_ids;
	}
	
	/**
	 * Copies eight string values from the object, storing the key "vedio" in the video field. A
	 * missing key makes getString throw JSONException, which is caught and printed. Fields read
	 * before that key keep their new values, and the rest keep their old ones.
	 */
	public void parseJson(JSONObject jsonObject) {

		try {
			
			this.functions = jsonObject.getString("functions");
			this.pids = jsonObject.getString("pids");
			this.sp_name = jsonObject.getString("sp_name");
			this.ids = jsonObject.getString("ids");
			this.icon1 = jsonObject.getString("icon1");
			this.name = jsonObject.getString("name");
			this.video = jsonObject.getString("vedio");
			this.sp_ids = jsonObject.getString("sp_ids");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
