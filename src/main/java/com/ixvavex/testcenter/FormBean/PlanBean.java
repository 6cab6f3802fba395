/*
 * Holds plan page strings: plan, set and set-data names plus two more strings, each starting
 * empty, and setTableName, which starts null. The fields are public, so code can read and write
 * them without the accessors.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 测试计划实现bean 
 */
public class PlanBean {
	public String planName = "";//计划名称
	public String setName = "";//测试集名称
	public String setdataName = "";//测试数据名称
	public String treeStr = "";
	public String selectStr = "";
	/**
	 * Unlike the other fields, this one has no default, so getSetTableName returns null until it
	 * is set.
	 */
	public String setTableName;
	
	
	public String getSetTableName() {
		return setTableName;
	}

	public void setSetTableName(String setTableName) {
		this.setTableName = setTableName;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getSetdataName() {
		return setdataName;
	}

	public void setSetdataName(String setdataName) {
		this.setdataName = setdataName;
	}

	public String getTreeStr() {
		return treeStr;
	}

	public void setTreeStr(String treeStr) {
		this.treeStr = treeStr;
	}

	public String getSelectStr() {
		return selectStr;
	}

	public void setSelectStr(String selectStr) {
		this.selectStr = selectStr;
	}

}
