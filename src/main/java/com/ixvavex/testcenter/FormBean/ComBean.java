/*
 * Holds three search strings: group name, common item name and query text. Each defaults to an
 * empty string rather than null.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 通用实现bean
 *
 */
public class ComBean {
	private String groupName = "";//组名
	private String comName = "";//常用通用名称
	private String queryStr = "";//查询字符串
	
	/**
	 * The accessor spelling makes the property name group_Name.
	 */
	public String getGroup_Name() {
		return groupName;
	}
	public void setGroup_Name(String groupName) {
		this.groupName = groupName;
	}
	
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	
	public String getQueryStr() {
		return queryStr;
	}
	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}
}
