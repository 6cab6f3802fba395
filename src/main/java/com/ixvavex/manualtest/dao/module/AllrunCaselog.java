package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 自动执行用例日志 allrun_caselog
 */
public class AllrunCaselog implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer projectId;
	private String runname;
	private String caseName;
	private String caseClazz;	// 用例类别
	private Integer type;	// 0.用例 2.需求
	/**
	 * Any other value, including null, counts as not run in AllrunCaselogDAO.getDemRunData.
	 */
	private Integer state;	// 2.通过 3.失败 4.警告
	private String tableName;
	/**
	 * Only values above 0 count as a requirement in the DAO's counts and maps.
	 */
	private Integer rqid;	// 需求id
	private Date endTime;
	/**
	 * queryCaseLogs never reads these three, so they stay null unless the caller sets them.
	 */
	private String rrName;	// 所属任务名（不映射）
	private String planName;	// 所属集合名（不映射）
	private String runner;	// 执行人（不映射）

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getRunname() {
		return runname;
	}

	public void setRunname(String runname) {
		this.runname = runname;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseClazz() {
		return caseClazz;
	}

	public void setCaseClazz(String caseClazz) {
		this.caseClazz = caseClazz;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Integer getRqid() {
		return rqid;
	}

	public void setRqid(Integer rqid) {
		this.rqid = rqid;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getRrName() {
		return rrName;
	}

	public void setRrName(String rrName) {
		this.rrName = rrName;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}
}
