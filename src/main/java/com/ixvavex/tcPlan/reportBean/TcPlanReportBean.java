/*
 * Report row bean for test plan results. A caller fills each field through its setter and reads it
 * back through its getter, with no computation or validation, and with no defaults beyond Java's
 * zero for ints and null for Strings and Lists. One class holds fields for several kinds of row:
 * plan totals within a cycle, per-requirement counts, per-case results and a breakdown by state.
 * Nothing in the class derives one field from another or ties the groups together.
 */
package com.ixvavex.tcPlan.reportBean;

import java.util.List;

/**
 * 测试报告实现bean
 *
 */
public class TcPlanReportBean {
	private String projectName;//项目名称
	private String versionName;//版本名称
	private String planName;//计划名称
	private String cycleName;//轮次名称
	/**
	 * The case counts are independent ints. Nothing checks that success, failed and not-run add up
	 * to caseNum, so the caller must keep them consistent.
	 */
	private int caseNum;//该周期中所属计划用例总数
	private int caseSuccessNum;//该周期中所属计划用例成功数
	private int caseFailedNum;//该周期中所属计划用例失败数
	private int caseNotRunNum;//该周期中所属计划未执行数
	/**
	 * Rates are Strings, so the caller formats the percentage text itself. The accessors use the
	 * same single-s spelling, so the JavaBeans property is caseSuccesRate, and any lookup by
	 * property name must use that spelling.
	 */
	private String caseSuccesRate;//该周期中所属计划成功率
	/**
	 * Requirement counts for the plan within the cycle. Like the case counts, they are stored
	 * independently, with no check that success plus failed stays within reqNum.
	 */
	private int reqNum;//该周期中所属计划需求总数
	private int reqSuccessNum;//该周期中所属计划需求成功数
	private int reqFailedNum;//该周期中所属计划需求失败数
	/**
	 * Project-wide requirement total, the only count here that is not scoped to the plan in the
	 * cycle.
	 */
	private int projectReqNum;//该项目需求总数
	private String reqSuccessRate;//需求成功率
	private String reqCoverage;//该周期中所属计划需求覆盖率
	/**
	 * Per-requirement fields: the name and id identify one requirement, and the three reqCase
	 * counts below hold its own case results. They are kept separate from the plan-wide case
	 * counts above.
	 */
	private String reqName;
	private int reqId;
	private int reqCaseFailedNum;//该需求的失败数
	private int reqCaseSuccessNum;//该需求成功用例数
	private int reqCaseNotRunNum;//该需求未执行用例数
	/**
	 * Raw List fields carry no element type, so any object can be added and readers must cast. The
	 * setters keep the caller's list reference itself, so later changes to that list show through
	 * the getter.
	 */
	private List reqRunList;//测试周期中需求运行数
	private List reqList;
	/**
	 * Per-case fields: one case's name, id, state and error text, plus runName. They are plain
	 * stored values with no link to the counts above.
	 */
	private String caseName;//用例名称
	private int caseId;
	private String caseState;//用例状态
	private String caseError;//用例错误
	private String runName;
	private List caseRunList;
	private List caseList;

	/**
	 * Fields for one row of a breakdown by state: the state label, how many items have it, and its
	 * share as preformatted text.
	 */
	private String stateType;//各状态的类型
	private int num;//各状态类型所占用的数目
	private String rate;//各状态类型所占用的比例
	
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public int getCaseNum() {
		return caseNum;
	}
	public void setCaseNum(int caseNum) {
		this.caseNum = caseNum;
	}
	public int getCaseSuccessNum() {
		return caseSuccessNum;
	}
	public void setCaseSuccessNum(int caseSuccessNum) {
		this.caseSuccessNum = caseSuccessNum;
	}
	public int getCaseFailedNum() {
		return caseFailedNum;
	}
	public void setCaseFailedNum(int caseFailedNum) {
		this.caseFailedNum = caseFailedNum;
	}
	public int getCaseNotRunNum() {
		return caseNotRunNum;
	}
	public void setCaseNotRunNum(int caseNotRunNum) {
		this.caseNotRunNum = caseNotRunNum;
	}
	public String getCaseSuccesRate() {
		return caseSuccesRate;
	}
	public void setCaseSuccesRate(String caseSuccesRate) {
		this.caseSuccesRate = caseSuccesRate;
	}
	public int getReqNum() {
		return reqNum;
	}
	public void setReqNum(int reqNum) {
		this.reqNum = reqNum;
	}
	public int getReqSuccessNum() {
		return reqSuccessNum;
	}
	public void setReqSuccessNum(int reqSuccessNum) {
		this.reqSuccessNum = reqSuccessNum;
	}
	public int getReqFailedNum() {
		return reqFailedNum;
	}
	public void setReqFailedNum(int reqFailedNum) {
		this.reqFailedNum = reqFailedNum;
	}
	public int getProjectReqNum() {
		return projectReqNum;
	}
	public void setProjectReqNum(int projectReqNum) {
		this.projectReqNum = projectReqNum;
	}
	public String getReqSuccessRate() {
		return reqSuccessRate;
	}
	public void setReqSuccessRate(String reqSuccessRate) {
		this.reqSuccessRate = reqSuccessRate;
	}
	public String getReqCoverage() {
		return reqCoverage;
	}
	public void setReqCoverage(String reqCoverage) {
		this.reqCoverage = reqCoverage;
	}
	public String getReqName() {
		return reqName;
	}
	public void setReqName(String reqName) {
		this.reqName = reqName;
	}
	public int getReqId() {
		return reqId;
	}
	public void setReqId(int reqId) {
		this.reqId = reqId;
	}
	public int getReqCaseFailedNum() {
		return reqCaseFailedNum;
	}
	public void setReqCaseFailedNum(int reqCaseFailedNum) {
		this.reqCaseFailedNum = reqCaseFailedNum;
	}
	public int getReqCaseSuccessNum() {
		return reqCaseSuccessNum;
	}
	public void setReqCaseSuccessNum(int reqCaseSuccessNum) {
		this.reqCaseSuccessNum = reqCaseSuccessNum;
	}
	public int getReqCaseNotRunNum() {
		return reqCaseNotRunNum;
	}
	public void setReqCaseNotRunNum(int reqCaseNotRunNum) {
		this.reqCaseNotRunNum = reqCaseNotRunNum;
	}
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public int getCaseId() {
		return caseId;
	}
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	public String getCaseState() {
		return caseState;
	}
	public void setCaseState(String caseState) {
		this.caseState = caseState;
	}
	public String getCaseError() {
		return caseError;
	}
	public void setCaseError(String caseError) {
		this.caseError = caseError;
	}
	
	/**
	 * Returns the stored list itself, or null if it was never set, so callers that iterate it must
	 * handle null.
	 */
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
	public List getReqList() {
		return reqList;
	}
	public void setReqList(List reqList) {
		this.reqList = reqList;
	}	
	public List getCaseList() {
		return caseList;
	}
	public void setCaseList(List caseList) {
		this.caseList = caseList;
	}
	public String getStateType() {
		return stateType;
	}
	public void setStateType(String stateType) {
		this.stateType = stateType;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getCycleName() {
		return cycleName;
	}
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}
	public String getRunName() {
		return runName;
	}
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}
}
