package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

/**
 * 手工测试用例步骤表 mcm_case_steps_baseinfo
 */
public class McmCaseStepsBaseinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer stepsId;
	private String caseId;
	private String caseSteps;	// 步骤
	/**
	 * This is an Integer, so null is allowed. Nothing here keeps the sequence unique within a
	 * case.
	 */
	private Integer caseStepsSeq;	// 顺序
	private String caseExpectedResult;	// 预期结果
	/**
	 * This value is copied into the log step by McmCaseLogStepsBaseinfo's constructor.
	 */
	private String caseFactResult;	// 实际结果
	private String description;
	/**
	 * This field is not mapped, so it is never stored and stays null until set. It is not
	 * transient, so Java serialization of a step writes it too.
	 */
	private McmCaseBaseinfo mcmCaseBaseinfo;	// 所属用例（不映射）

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

	public McmCaseBaseinfo getMcmCaseBaseinfo() {
		return mcmCaseBaseinfo;
	}

	public void setMcmCaseBaseinfo(McmCaseBaseinfo mcmCaseBaseinfo) {
		this.mcmCaseBaseinfo = mcmCaseBaseinfo;
	}
}
