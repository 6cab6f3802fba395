/*
 * Pairs a case title with its run state text; both are plain strings passed through unchanged
 * accessors.
 */
package com.ixvavex.manualtest.form;

public class RunfailCaseForm {
	//用例标题
	private String casename;
	//用例执行的状态
	private String stateValue;
	
	public String getCasename() {
		return casename;
	}
	public void setCasename(String casename) {
		this.casename = casename;
	}
	public String getStateValue() {
		return stateValue;
	}
	public void setStateValue(String stateValue) {
		this.stateValue = stateValue;
	}
	
	

}
