/*
 * Plain public string fields; ProductDetailBean holds a list of these, set only through
 * setTestProductBeans.
 */
package com.dorroro.beans;

public class TestProductBean {
	public String remark;
	public String testPrice;
	public String needMoney;
	public String pType;
	public String testEndDate;
	public String needInstall;
	public String isTest;

}
