package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

/**
 * 手工测试用例步骤日志表 mcm_case_log_steps_baseinfo
 */
public class McmCaseLogStepsBaseinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer stepsId;
	private String caseId;
	private String caseSteps;	// 步骤
	private Integer caseStepsSeq;	// 顺序
	private String caseExpectedResult;	// 预期结果
	private String caseFactResult;	// 实际结果
	private String description;

	/**
	 * This constructor is needed because the copy constructor below removes the implicit
	 * no-argument one, which reflective creation relies on.
	 */
	public McmCaseLogStepsBaseinfo() {
	}

	/**
	 * 由执行中的步骤生成日志步骤
	 */
	public McmCaseLogStepsBaseinfo(McmCaseStepsBaseinfo steps) {
		// stepsId and the owning case are not copied, so the log row gets its own id. A null steps
		// argument throws NullPointerException.
		this.caseId = steps.getCaseId();
		this.caseSteps = steps.getCaseSteps();
		// The sequence is copied as is, which keeps the step order in the log.
		this.caseStepsSeq = steps.getCaseStepsSeq();
		this.caseExpectedResult = steps.getCaseExpectedResult();
		this.caseFactResult = steps.getCaseFactResult();
		this.description = steps.getDescription();
	}

	public Integer getStepsId() {
		return stepsId;
	}

	public void setStepsId(Integer stepsId) {
		this.stepsId = stepsId;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseSteps() {
		return caseSteps;
	}

	public void setCaseSteps(String caseSteps) {
		this.caseSteps = caseSteps;
	}

	public Integer getCaseStepsSeq() {
		return caseStepsSeq;
	}

	public void setCaseStepsSeq(Integer caseStepsSeq) {
		this.caseStepsSeq = caseStepsSeq;
	}

	public String getCaseExpectedResult() {
		return caseExpectedResult;
	}

	public void setCaseExpectedResult(String caseExpectedResult) {
		this.caseExpectedResult = caseExpectedResult;
	}

	public String getCaseFactResult() {
		return caseFactResult;
	}

	public void setCaseFactResult(String caseFactResult) {
		this.caseFactResult = caseFactResult;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
