/*
 * Holds one row of run statistics: the run date as text, the counts of case groups and cases, and
 * the counts of cases whose result is unknown, passed or failed.
 */
package com.ixvavex.manualtest.form;

public class RunByCaseForm {
	//字段（RUN_DATE）日期
	private String runTime;
	//测试对象组数量
	private int caseGroupG;
	//测试用例数量
	private int caseG;
	//种类（ID）为未知 FLEX_CATEGORY_LOOKUP
	private int noCaseG;
	//种类（ID） 执行-成功 FLEX_CATEGORY_LOOKUP
	private int successCaseG;
	//种类（ID） 执行-失败 FLEX_CATEGORY_LOOKUP
	private int failCaseG;
	
	public String getRunTime() {
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	public int getCaseGroupG() {
		return caseGroupG;
	}
	public void setCaseGroupG(int caseGroupG) {
		this.caseGroupG = caseGroupG;
	}
	public int getCaseG() {
		return caseG;
	}
	public void setCaseG(int caseG) {
		this.caseG = caseG;
	}
	public int getNoCaseG() {
		return noCaseG;
	}
	public void setNoCaseG(int noCaseG) {
		this.noCaseG = noCaseG;
	}
	/**
	 * The passed count is exposed under the bean property sucessCaseG, following these accessor
	 * names rather than the field name.
	 */
	public int getSucessCaseG() {
		return successCaseG;
	}
	public void setSucessCaseG(int successCaseG) {
		this.successCaseG = successCaseG;
	}
	public int getFailCaseG() {
		return failCaseG;
	}
	public void setFailCaseG(int failCaseG) {
		this.failCaseG = failCaseG;
	}
	
	
}
