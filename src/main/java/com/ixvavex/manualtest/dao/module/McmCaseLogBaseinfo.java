package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 手工测试用例执行日志表 mcm_case_log_baseinfo
 */
public class McmCaseLogBaseinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are wrapper or reference types, so null means not set. Nothing in this class
	 * fills in defaults.
	 */
	private Integer logId;
	/**
	 * Case name, group and version are plain strings copied onto the log row. They are not links
	 * back to the case.
	 */
	private String logCaseId;
	private String logCaseName;
	private String logCaseGroupName;
	private String logCaseVersion;
	/**
	 * There are two separate time pairs, logCase* and log*. Nothing here relates them or checks
	 * that a start comes before its end.
	 */
	private Date logCaseStarttime;
	private Date logCaseEndtime;
	private Date logStarttime;
	private Date logEndtime;
	/**
	 * Both states are Integer and this class defines no values for them. Null is possible and is
	 * not itself a state.
	 */
	private Integer logState;	// 状态
	private Integer logSubmitState;	// 缺陷提交状态
	private String logUserName;
	private Integer logRunBaseinfoId;	// 任务日志id
	private Integer logReqId;	// 需求id
	/**
	 * logCaseId alone does not say which case table it belongs to; tableName names that table.
	 */
	private String tableName;	// 用例表名
	private String caseDesc;
	private String caseErrorDesc;
	private String casePrecondition;
	private Integer logSourceId;
	/**
	 * This field is not mapped, so a value set here is never stored. The persisted run reference
	 * is the Integer logRunBaseinfoId.
	 */
	private String runid;	// 任务日志id（不映射）

	public Integer getLogId() {
		return logId;
	}

	public void setLogId(Integer logId) {
		this.logId = logId;
	}

	public String getLogCaseId() {
		return logCaseId;
	}

	public void setLogCaseId(String logCaseId) {
		this.logCaseId = logCaseId;
	}

	public String getLogCaseName() {
		return logCaseName;
	}

	public void setLogCaseName(String logCaseName) {
		this.logCaseName = logCaseName;
	}

	public String getLogCaseGroupName() {
		return logCaseGroupName;
	}

	public void setLogCaseGroupName(String logCaseGroupName) {
		this.logCaseGroupName = logCaseGroupName;
	}

	public String getLogCaseVersion() {
		return logCaseVersion;
	}

	public void setLogCaseVersion(String logCaseVersion) {
		this.logCaseVersion = logCaseVersion;
	}

	public Date getLogCaseStarttime() {
		return logCaseStarttime;
	}

	public void setLogCaseStarttime(Date logCaseStarttime) {
		this.logCaseStarttime = logCaseStarttime;
	}

	public Date getLogCaseEndtime() {
		return logCaseEndtime;
	}

	public void setLogCaseEndtime(Date logCaseEndtime) {
		this.logCaseEndtime = logCaseEndtime;
	}

	public Date getLogStarttime() {
		return logStarttime;
	}

	public void setLogStarttime(Date logStarttime) {
		this.logStarttime = logStarttime;
	}

	public Date getLogEndtime() {
		return logEndtime;
	}

	public void setLogEndtime(Date logEndtime) {
		this.logEndtime = logEndtime;
	}

	public Integer getLogState() {
		return logState;
	}

	public void setLogState(Integer logState) {
		this.logState = logState;
	}

	public Integer getLogSubmitState() {
		return logSubmitState;
	}

	public void setLogSubmitState(Integer logSubmitState) {
		this.logSubmitState = logSubmitState;
	}

	public String getLogUserName() {
		return logUserName;
	}

	public void setLogUserName(String logUserName) {
		this.logUserName = logUserName;
	}

	public Integer getLogRunBaseinfoId() {
		return logRunBaseinfoId;
	}

	public void setLogRunBaseinfoId(Integer logRunBaseinfoId) {
		this.logRunBaseinfoId = logRunBaseinfoId;
	}

	public Integer getLogReqId() {
		return logReqId;
	}

	public void setLogReqId(Integer logReqId) {
		this.logReqId = logReqId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public String getCaseErrorDesc() {
		return caseErrorDesc;
	}

	public void setCaseErrorDesc(String caseErrorDesc) {
		this.caseErrorDesc = caseErrorDesc;
	}

	public String getCasePrecondition() {
		return casePrecondition;
	}

	public void setCasePrecondition(String casePrecondition) {
		this.casePrecondition = casePrecondition;
	}

	public Integer getLogSourceId() {
		return logSourceId;
	}

	public void setLogSourceId(Integer logSourceId) {
		this.logSourceId = logSourceId;
	}

	public String getRunid() {
		return runid;
	}

	public void setRunid(String runid) {
		this.runid = runid;
	}
}
