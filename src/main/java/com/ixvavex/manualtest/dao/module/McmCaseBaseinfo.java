package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 手工测试用例基本信息表 mcm_case_baseinfo
 */
public class McmCaseBaseinfo implements Serializable {

	/**
	 * Serializing a case also writes mcmRunBaseinfo and every list it holds, so their elements
	 * must be Serializable too, or writing fails.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A String, unlike caseSourceId, which is an Integer.
	 */
	private String caseId;	// 用例id
	private String caseUserName;	// 执行人
	private String caseName;	// 用例名称
	private String caseVersion;	// 版本
	private Integer caseState;	// 状态 0.未执行 1.通过 2.失败 3.阻塞
	private Date caseStarttime;
	private Date caseEndtime;
	private String groupName;	// 用例组名
	private String groupRunId;	// 所属任务id
	private String demandId;	// 用例表名
	private String caseErrorDesc;	// 错误描述
	private String caseErrorFile;	// 错误附件
	private String caseDesc;	// 描述
	private String casePrecondition;	// 前置条件
	private Integer caseSourceId;	// 来源用例id
	/**
	 * Held apart from groupRunId. Setting one never updates the other.
	 */
	private McmRunBaseinfo mcmRunBaseinfo;	// 所属任务（group_run_id）
	/**
	 * mcmCaseStepsBaseinfos and steps are separate lists. Both are null until set, and the getters
	 * return them without copying.
	 */
	private List mcmCaseStepsBaseinfos;	// 步骤（不映射）
	private List file;	// 附件（不映射）
	private List steps;	// 步骤（不映射）
	private String reqStr;	// 需求名（不映射）

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseUserName() {
		return caseUserName;
	}

	public void setCaseUserName(String caseUserName) {
		this.caseUserName = caseUserName;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseVersion() {
		return caseVersion;
	}

	public void setCaseVersion(String caseVersion) {
		this.caseVersion = caseVersion;
	}

	public Integer getCaseState() {
		return caseState;
	}

	public void setCaseState(Integer caseState) {
		this.caseState = caseState;
	}

	public Date getCaseStarttime() {
		return caseStarttime;
	}

	public void setCaseStarttime(Date caseStarttime) {
		this.caseStarttime = caseStarttime;
	}

	public Date getCaseEndtime() {
		return caseEndtime;
	}

	public void setCaseEndtime(Date caseEndtime) {
		this.caseEndtime = caseEndtime;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupRunId() {
		return groupRunId;
	}

	public void setGroupRunId(String groupRunId) {
		this.groupRunId = groupRunId;
	}

	public String getDemandId() {
		return demandId;
	}

	public void setDemandId(String demandId) {
		this.demandId = demandId;
	}

	public String getCaseErrorDesc() {
		return caseErrorDesc;
	}

	public void setCaseErrorDesc(String caseErrorDesc) {
		this.caseErrorDesc = caseErrorDesc;
	}

	public String getCaseErrorFile() {
		return caseErrorFile;
	}

	public void setCaseErrorFile(String caseErrorFile) {
		this.caseErrorFile = caseErrorFile;
	}

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public String getCasePrecondition() {
		return casePrecondition;
	}

	public void setCasePrecondition(String casePrecondition) {
		this.casePrecondition = casePrecondition;
	}

	public Integer getCaseSourceId() {
		return caseSourceId;
	}

	public void setCaseSourceId(Integer caseSourceId) {
		this.caseSourceId = caseSourceId;
	}

	public McmRunBaseinfo getMcmRunBaseinfo() {
		return mcmRunBaseinfo;
	}

	public void setMcmRunBaseinfo(McmRunBaseinfo mcmRunBaseinfo) {
		this.mcmRunBaseinfo = mcmRunBaseinfo;
	}

	public List getMcmCaseStepsBaseinfos() {
		return mcmCaseStepsBaseinfos;
	}

	public void setMcmCaseStepsBaseinfos(List mcmCaseStepsBaseinfos) {
		this.mcmCaseStepsBaseinfos = mcmCaseStepsBaseinfos;
	}

	public List getFile() {
		return file;
	}

	public void setFile(List file) {
		this.file = file;
	}

	public List getSteps() {
		return steps;
	}

	public void setSteps(List steps) {
		this.steps = steps;
	}

	public String getReqStr() {
		return reqStr;
	}

	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}
}
