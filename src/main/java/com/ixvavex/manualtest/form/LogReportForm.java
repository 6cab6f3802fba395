/*
 * Collects the figures for a project execution report: pass, fail, check-fail and pending counts
 * at three levels (plan, version rule and covered requirements), success and coverage rates,
 * names, time ranges and detail lists. Counts and rates are boxed, so each stays null until set.
 * The rate getters turn the stored Double values into display text by cutting the decimal string
 * after its first fractional digit and appending a percent sign. setDemfugaiRate does the same for
 * coverage and caches the text in demCovRate, which setDemCovRate can later overwrite.
 */
package com.ixvavex.manualtest.form;

import java.util.Date;
import java.util.List;

public class LogReportForm {
	//执行计划
	private Integer comSuccess;
	private Integer comFail;
	private Integer comCheckFail;
	private Integer comRead;//待执行数
	//项目版本 执行规则
	private Integer caseSuccess;
	private Integer caseFail;
	private Integer caseCheckFail;
	private Integer caseRead;//待执行数
	//该项目执行规则 覆盖的需求项
	private Integer demCheckFail;//待验证数
	private Integer demRead;
	private Integer demSuccess;
	private Integer demFail;
	//项目下的人员
	private String runUserName;
	//执行计划名
	private String runName;
	private String planName;
	
	//执行计划开始时间
	private Date startTime;
	private Date endTime;
	
	//执行成功率
	private Double comSuccessRate;
	/**
	 * The rate getters append % without scaling, so rates must already be percentages; a stored
	 * 0.875 would display as "0.8%".
	 */
	private Double caseSuccessRate;
	private Double demSuccessRate;
	private Double demfugaiRate;
	
	private Integer dembyProjecttotal;
	private Integer dembyRuntotal;
	
	private Integer dembycomtotal;
	private Integer dembycasetotal;
	
	private String spareText1;//未使用
	private String spareText2;//未使用
	private String spareText3;//未使用
	private String spareText4;//未使用
	
	/**
	 * These are raw Lists with no element type, so their contents are unchecked here and readers
	 * must cast each element.
	 */
	private List comList;
	private List caseList;
	private List reqList;
	private String projectName;
	private String reportstartTime;
	private String reportendTime;
	
	/**
	 * Cached display text for the coverage rate, holding whatever the later of setDemfugaiRate or
	 * setDemCovRate last wrote.
	 */
	private String demCovRate;
	private List reqDetailList;//项目需求总数明细
	private List caseDetailList;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public Integer getComSuccess() {
		return comSuccess;
	}

	public void setComSuccess(Integer comSuccess) {
		this.comSuccess = comSuccess;
	}

	public Integer getComFail() {
		return comFail;
	}

	public void setComFail(Integer comFail) {
		this.comFail = comFail;
	}

	public Integer getCaseSuccess() {
		return caseSuccess;
	}

	public void setCaseSuccess(Integer caseSuccess) {
		this.caseSuccess = caseSuccess;
	}

	public Integer getCaseFail() {
		return caseFail;
	}

	public void setCaseFail(Integer caseFail) {
		this.caseFail = caseFail;
	}

	public Integer getDemSuccess() {
		return demSuccess;
	}

	public void setDemSuccess(Integer demSuccess) {
		this.demSuccess = demSuccess;
	}

	public Integer getDemFail() {
		return demFail;
	}

	public void setDemFail(Integer demFail) {
		this.demFail = demFail;
	}

	public String getRunUserName() {
		return runUserName;
	}

	public void setRunUserName(String runUserName) {
		this.runUserName = runUserName;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public Integer getComCheckFail() {
		return comCheckFail;
	}

	public void setComCheckFail(Integer comCheckFail) {
		this.comCheckFail = comCheckFail;
	}

	public Integer getComRead() {
		return comRead;
	}

	public void setComRead(Integer comRead) {
		this.comRead = comRead;
	}

	public Integer getCaseCheckFail() {
		return caseCheckFail;
	}

	public void setCaseCheckFail(Integer caseCheckFail) {
		this.caseCheckFail = caseCheckFail;
	}

	public Integer getCaseRead() {
		return caseRead;
	}

	public void setCaseRead(Integer caseRead) {
		this.caseRead = caseRead;
	}

	public Integer getDemCheckFail() {
		return demCheckFail;
	}

	public void setDemCheckFail(Integer demCheckFail) {
		this.demCheckFail = demCheckFail;
	}

	public Integer getDemRead() {
		return demRead;
	}

	public void setDemRead(Integer demRead) {
		this.demRead = demRead;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Double getComSuccessRate() {
		return comSuccessRate;
	}

	public void setComSuccessRate(Double comSuccessRate) {
		this.comSuccessRate = comSuccessRate;
	}

	public Double getCaseSuccessRate() {
		return caseSuccessRate;
	}

	public void setCaseSuccessRate(Double caseSuccessRate) {
		this.caseSuccessRate = caseSuccessRate;
	}

	public Double getDemSuccessRate() {
		return demSuccessRate;
	}

	public void setDemSuccessRate(Double demSuccessRate) {
		this.demSuccessRate = demSuccessRate;
	}

	public Double getDemfugaiRate() {
		return demfugaiRate;
	}

	/**
	 * Stores the rate and derives its display text in one step: for 66.6667 the string is
	 * "66.6667", the first '.' is at index 2, substring(0, 4) gives "66.6" and the result is
	 * "66.6%". Digits are truncated, not rounded, so 12.39 becomes "12.3%". A null argument is
	 * assigned to the field and then throws NullPointerException at toString, leaving demCovRate
	 * unchanged.
	 */
	public void setDemfugaiRate(Double demfugaiRate) {
		this.demfugaiRate = demfugaiRate;
		demCovRate = demfugaiRate.toString().substring(0,demfugaiRate.toString().indexOf(".")+2)+"%";
	}

	public Integer getDembyProjecttotal() {
		return dembyProjecttotal;
	}

	public void setDembyProjecttotal(Integer dembyProjecttotal) {
		this.dembyProjecttotal = dembyProjecttotal;
	}

	public Integer getDembyRuntotal() {
		return dembyRuntotal;
	}

	public void setDembyRuntotal(Integer dembyRuntotal) {
		this.dembyRuntotal = dembyRuntotal;
	}

	public Integer getDembycomtotal() {
		return dembycomtotal;
	}

	public void setDembycomtotal(Integer dembycomtotal) {
		this.dembycomtotal = dembycomtotal;
	}

	public Integer getDembycasetotal() {
		return dembycasetotal;
	}

	public void setDembycasetotal(Integer dembycasetotal) {
		this.dembycasetotal = dembycasetotal;
	}

	/**
	 * Applies the same truncating format to comSuccessRate on each call: 100.0 gives "100.0%" and
	 * 0.0 gives "0.0%". Throws NullPointerException if the rate was never set.
	 */
	public String getComRate(){
		return getComSuccessRate().toString().substring(0,getComSuccessRate().toString().indexOf(".")+2)+"%";
	}
	
	/**
	 * Same formatting, applied to caseSuccessRate.
	 */
	public String getCaseRate(){
		return getCaseSuccessRate().toString().substring(0,getCaseSuccessRate().toString().indexOf(".")+2)+"%";
	}
	
	/**
	 * Same formatting, applied to demSuccessRate.
	 */
	public String getRequirementRate(){
		return getDemSuccessRate().toString().substring(0,getDemSuccessRate().toString().indexOf(".")+2)+"%";
	}
	
	/**
	 * Recomputes from demfugaiRate instead of returning demCovRate, so it ignores any text stored
	 * through setDemCovRate.
	 */
	public String getRequirementCoverageRate(){
		return getDemfugaiRate().toString().substring(0,getDemfugaiRate().toString().indexOf(".")+2)+"%";
	}

	public List getComList() {
		return comList;
	}

	public void setComList(List comList) {
		this.comList = comList;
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

	public String getReportstartTime() {
		return reportstartTime;
	}

	public void setReportstartTime(String reportstartTime) {
		this.reportstartTime = reportstartTime;
	}

	public String getReportendTime() {
		return reportendTime;
	}

	public void setReportendTime(String reportendTime) {
		this.reportendTime = reportendTime;
	}

	public String getDemCovRate() {
		return demCovRate;
	}

	public void setDemCovRate(String demCovRate) {
		this.demCovRate = demCovRate;
	}

	public List getReqDetailList() {
		return reqDetailList;
	}

	public void setReqDetailList(List reqDetailList) {
		this.reqDetailList = reqDetailList;
	}

	public List getCaseDetailList() {
		return caseDetailList;
	}

	public void setCaseDetailList(List caseDetailList) {
		this.caseDetailList = caseDetailList;
	}
	

}
