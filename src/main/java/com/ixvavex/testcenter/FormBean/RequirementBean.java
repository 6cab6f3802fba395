/*
 * Holds requirement page strings. All are public and initialized, so none starts null.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 需求维护实现bean
 *
 */ 
public class RequirementBean {
	public String datastr="";
	/**
	 * reqid is a String that defaults to "0", so Integer.parseInt on an unset bean gives 0 rather
	 * than throwing.
	 */
	public String reqid="0";
	public String reqName = "";//需求名称
	public String selectedReq = "";//选择的需求
	/**
	 * treeStr1 and treeStr2 are separate strings with no link between them in this class.
	 */
	public String treeStr1 = "";
	public String treeStr2 = "";
	
	public String getDatastr() {
		return datastr;
	}
	public void setDatastr(String datastr) {
		this.datastr = datastr;
	}
	public String getReqid() {
		return reqid;
	}
	public void setReqid(String reqid) {
		this.reqid = reqid;
	}
	public String getReqName() {
		return reqName;
	}
	public void setReqName(String reqName) {
		this.reqName = reqName;
	}
	public String getSelectedReq() {
		return selectedReq;
	}
	public void setSelectedReq(String selectedReq) {
		this.selectedReq = selectedReq;
	}
	public String getTreeStr1() {
		return treeStr1;
	}
	public void setTreeStr1(String treeStr1) {
		this.treeStr1 = treeStr1;
	}
	public String getTreeStr2() {
		return treeStr2;
	}
	public void setTreeStr2(String treeStr2) {
		this.treeStr2 = treeStr2;
	}
}
