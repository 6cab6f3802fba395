/*
 * Holds a set's group name, set name, query string and identifier, each defaulting to an empty
 * string.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 测试集和测试数据实现bean
 *
 */ 
public class SetBean {
	private String groupName = "";
	private String setName = "";
	private String queryStr = "";
	private String identifier = "";

	public String getGroup_Name() {
		return groupName;
	}
	public void setGroup_Name(String groupName) {
		this.groupName = groupName;
	}	
	public String getSetName() {
		return setName;
	}
	public void setSetName(String setName) {
		this.setName = setName;
	}
	public String getQueryStr() {
		return queryStr;
	}
	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}	
	/**
	 * The identifier field is exposed as property id, and groupName as group_Name, so
	 * property-name lookups must use those names.
	 */
	public String getId() {
		return identifier;
	}
	public void setId(String identifier) {
		this.identifier = identifier;
	}
	
}
