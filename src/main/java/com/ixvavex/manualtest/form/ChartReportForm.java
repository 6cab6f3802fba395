/*
 * Holds what is shown when a chart element is clicked, in three groups of fields: a single slice
 * of case data (name, count, percentage text), a date-bounded series breakdown with its sub-series
 * and the list of points to draw, and the outcome counts and error text of one execution plan run.
 * Every accessor stores or returns its field as given. No totals or percentages are derived here,
 * so callers must keep num, rate and the run counts consistent themselves.
 */
package com.ixvavex.manualtest.form;

import java.util.Date;
import java.util.List;

/**
 * 用于返回点击图形显示信息的form
 *
 */
public class ChartReportForm
{
	//	用例相关
	/** 类型 */
	private String name;
	/** 个数/比率 */
	private int num;
	/** 百分比 */
	private String rate;
	
	// 系列	
	/** 开始日期 */
	private Date startDate;
	/** 结束日期 */
	private Date endDate;
	
	/** 类型 */
	private String type;
	/** 系列 */
	private String series;
	/** 子系列 */
	private String subSeries;
	/** 子系列个数 */
	private int subNum;
	/** 显示数据集合 */
	private List chartList;

	/**大类型**/
	private String chart_type_path;

	// 执行计划相关
	/** 执行列表id */
	private int reqRunId;
	/** 执行列表name */
	private String reqRunName;
	/** 执行失败数 */
	private int caseFailedNum;
	/** 执行成功数 */
	private int caseSuccessNum;
	/** 未执行数 */
	private int caseNotRunNum;
	/** 执行case id */
	private int caseRunId;
	/** 执行case name */
	private String caseRunName;
	/** 执行状态 */
	private String caseStatus;
	/** 执行相关错误信息 */
	private String caseRunError;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	/**默认构造函数*/
	public ChartReportForm(){}
	
	/**带参构造函数*/
	public ChartReportForm(String pName, int pNum){
		// Sets only the slice name and count; rate, dates and every run field keep their defaults
		// (null or 0) until set separately.
		this.name = pName;
		this.num = pNum;
	}
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public int getNum()
	{
		return num;
	}
	public void setNum(int num)
	{
		this.num = num;
	}
	
	
	/**
	 * Start and end dates are stored as the given Date references, and the two bounds are not
	 * checked against each other.
	 */
	public Date getStartDate()
	{
		return startDate;
	}
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}
	public Date getEndDate()
	{
		return endDate;
	}
	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}


	
	/**业务分析用**********************************************************************************/
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getSubSeries() {
		return subSeries;
	}
	public void setSubSeries(String subSeries) {
		this.subSeries = subSeries;
	}
	public int getSubNum() {
		return subNum;
	}
	public void setSubNum(int subNum) {
		this.subNum = subNum;
	}
	/**
	 * The bean property is exposed as chart_list, not chartList, so any page or binder that reads
	 * it by name must use the underscore spelling.
	 */
	public List getChart_list() {
		return chartList;
	}
	public void setChart_list(List chartList) {
		this.chartList = chartList;
	}
	public String getChart_type_path() {
		return chart_type_path;
	}
	public void setChart_type_path(String chart_type_path) {
		this.chart_type_path = chart_type_path;
	}
	/**
	 * The run fields are primitives, so an unset id or count reads as 0 and cannot be told apart
	 * from a real zero.
	 */
	public int getReqRunId() {
		return reqRunId;
	}
	public void setReqRunId(int reqRunId) {
		this.reqRunId = reqRunId;
	}
	public String getReqRunName() {
		return reqRunName;
	}
	public void setReqRunName(String reqRunName) {
		this.reqRunName = reqRunName;
	}
	public int getCaseFailedNum() {
		return caseFailedNum;
	}
	public void setCaseFailedNum(int caseFailedNum) {
		this.caseFailedNum = caseFailedNum;
	}
	public int getCaseSuccessNum() {
		return caseSuccessNum;
	}
	public void setCaseSuccessNum(int caseSuccessNum) {
		this.caseSuccessNum = caseSuccessNum;
	}
	public int getCaseNotRunNum() {
		return caseNotRunNum;
	}
	public void setCaseNotRunNum(int caseNotRunNum) {
		this.caseNotRunNum = caseNotRunNum;
	}
	public int getCaseRunId() {
		return caseRunId;
	}
	public void setCaseRunId(int caseRunId) {
		this.caseRunId = caseRunId;
	}
	public String getCaseRunName() {
		return caseRunName;
	}
	public void setCaseRunName(String caseRunName) {
		this.caseRunName = caseRunName;
	}
	public String getCaseStatus() {
		return caseStatus;
	}
	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}
	public String getCaseRunError() {
		return caseRunError;
	}
	public void setCaseRunError(String caseRunError) {
		this.caseRunError = caseRunError;
	}


}
