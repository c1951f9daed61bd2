/*
 * Holds a list of areas read from a reply's item array, each area being an id and a display name.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 区域列表
 */
public class LocationBean {

	private List<Item> item;

	public List<Item> getItem() {
		return item;
	}

	public static class Item {

		private String areaId;
		private String areaName;

		public String getAreaId() {
			return areaId;
		}

		public String getAreaName() {
			return areaName;
		}
	}
}
