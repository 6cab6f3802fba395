/*
 * Carries one execution report row and its detail: case totals and outcome counts, requirement
 * success, failure and coverage counts, rate strings, plan, run, version, cycle and set names,
 * dates as both Date and preformatted strings, and lists and JSON arrays of case and requirement
 * data. Rates arrive as strings, and two getters reformat them for display by keeping one digit
 * after the first decimal point and adding a percent sign. Everything else is stored and returned
 * as given.
 */
package com.ixvavex.manualtest.form;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

public class ReportRunForm {
	//执行报告列表页
	private int caseTotal;//总用例数量
	private int successCase;//执行成功数量
	private int failCase;//执行的失败数量
	private int notexecuteCase;//未执行数量
	private String successV;//成功率
	private String demV;//需求覆盖率
	private String planName;//计划名称
	private String runName;//执行名称
	private String userName;//执行人
	private int demsuccess;
	private int demfail;
	private int projectdem;
	private int rundem;
	private String demsuccV;//demsuccessV覆盖率
	private Date runDate;//执行日期
	/**
	 * The run date is kept both as a Date and, here and in reportrunDate, as strings the caller
	 * formats beforehand; nothing keeps these in sync.
	 */
	private String runStartDate;
	private String runEndDate;

	private String spareText1;
	private String spareText2;
	
	private List caseList;
	private List reqList;
	private List chartList;
	private String projectName;
	private String reportrunDate;
    private String versionName;
	private String cycleName;
	private String setName;
	private List reqRunList; //验证需求列表
	private List caseRunList; //执行的用例列表

	/**
	 * json-lib arrays stored by reference; nothing here converts between them and the List fields.
	 */
	private JSONArray caseDataArr;
	private JSONArray reqDataArr;
	public JSONArray getReqDataArr() {
		return reqDataArr;
	}
	public void setReqDataArr(JSONArray reqDataArr) {
		this.reqDataArr = reqDataArr;
	}
	public JSONArray getCaseDataArr() {
		return caseDataArr;
	}
	public void setCaseDataArr(JSONArray caseDataArr) {
		this.caseDataArr = caseDataArr;
	}

	public List getCaseList() {
		return caseList;
	}
	public void setCaseList(List caseList) {
		this.caseList = caseList;
	}
	public List getReqList() {
		return reqList;
	}
	public void setReqList(List reqList) {
		this.reqList = reqList;
	}
	/**
	 * Formats successV: "87.654" has its first '.' at index 2, substring(0, 4) yields "87.6", and
	 * "87.6%" is returned. The value must be non-null and contain a decimal point. Calling
	 * toString on a String returns the same string.
	 */
	public String getCaseRate(){
		return getSuccessV().toString().substring(0,getSuccessV().toString().indexOf(".")+2)+"%";
	}
	
	/**
	 * Same formatting for demV, the requirement coverage text; "50.0" returns "50.0%".
	 */
	public String getRequirementCoverageRate(){
		return getDemV().toString().substring(0,getDemV().toString().indexOf(".")+2)+"%";
	}
	
	/**
	 * The total and the success, fail and not-executed counts are set independently; nothing
	 * checks that the three outcomes add up to the total.
	 */
	public int getCaseTotal() {
		return caseTotal;
	}
	public void setCaseTotal(int caseTotal) {
		this.caseTotal = caseTotal;
	}
	public int getSuccessCase() {
		return successCase;
	}
	public void setSuccessCase(int successCase) {
		this.successCase = successCase;
	}
	/**
	 * The accessors for failCase are named getFialCase and setFialCase, so bean tools see a
	 * property called fialCase.
	 */
	public int getFialCase() {
		return failCase;
	}
	public void setFialCase(int failCase) {
		this.failCase = failCase;
	}
	public int getNotexecuteCase() {
		return notexecuteCase;
	}
	public void setNotexecuteCase(int notexecuteCase) {
		this.notexecuteCase = notexecuteCase;
	}
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}
	public String getRunName() {
		return runName;
	}
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public String getSuccessV() {
		return successV;
	}
	public void setSuccessV(String successV) {
		this.successV = successV;
	}
	public String getDemV() {
		return demV;
	}
	public void setDemV(String demV) {
		this.demV = demV;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getDemsuccess() {
		return demsuccess;
	}
	public void setDemsuccess(int demsuccess) {
		this.demsuccess = demsuccess;
	}
	public int getDemfail() {
		return demfail;
	}
	public void setDemfail(int demfail) {
		this.demfail = demfail;
	}
	public int getProjectdem() {
		return projectdem;
	}
	public void setProjectdem(int projectdem) {
		this.projectdem = projectdem;
	}
	public int getRundem() {
		return rundem;
	}
	public void setRundem(int rundem) {
		this.rundem = rundem;
	}
	public String getDemsuccV() {
		return demsuccV;
	}
	public void setDemsuccV(String demsuccV) {
		this.demsuccV = demsuccV;
	}
	public Date getRunDate() {
		return runDate;
	}
	public void setRunDate(Date runDate) {
		this.runDate = runDate;
	}
	public String getRunStartDate() {
		return runStartDate;
	}
	public void setRunStartDate(String runStartDate) {
		this.runStartDate = runStartDate;
	}
	public String getRunEndDate() {
		return runEndDate;
	}
	public void setRunEndDate(String runEndDate) {
		this.runEndDate = runEndDate;
	}
	public List getChartList() {
		return chartList;
	}
	public void setChartList(List chartList) {
		this.chartList = chartList;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getReportrunDate() {
		return reportrunDate;
	}
	public void setReportrunDate(String reportrunDate) {
		this.reportrunDate = reportrunDate;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getCycleName() {
		return cycleName;
	}
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}
	public String getSetName() {
		return setName;
	}
	public void setSetName(String setName) {
		this.setName = setName;
	}
	public List getReqRunList() {
		return reqRunList;
	}
	public void setReqRunList(List reqRunList) {
		this.reqRunList = reqRunList;
	}
	public List getCaseRunList() {
		return caseRunList;
	}
	public void setCaseRunList(List caseRunList) {
		this.caseRunList = caseRunList;
	}

}
