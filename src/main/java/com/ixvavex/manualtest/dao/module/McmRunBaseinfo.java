package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 手工测试任务（执行）基本信息表 mcm_run_baseinfo
 */
public class McmRunBaseinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String runId;	// 任务id
	private String runName;	// 任务名称
	private String planRunName;	// 计划执行名称
	/**
	 * Only 0, 1 and 2 are listed. Being an Integer, it may also be null, which is none of them.
	 */
	private Integer planState;	// 计划状态 0.未执行 1.执行中 2.已完成
	private Date runAddTime;	// 创建时间
	private String runDesc;	// 备注
	/**
	 * Despite its name, this field holds the linked defects. The free-text note is runDesc.
	 */
	private String runRemarks;	// 关联缺陷
	/**
	 * Start and end are independent fields. Nothing here checks their order or that an end is set.
	 */
	private Date runPerformStarttime;	// 执行开始时间
	private Date runPerformEndtime;	// 执行结束时间
	private String runPerformUname;	// 执行人
	private String runProjectId;	// 项目id
	private Integer planCycleSetId;	// 计划循环id
	/**
	 * This is a raw List and is not mapped. It is never stored, its items carry no checked type,
	 * and a wrong type fails only where an item is cast.
	 */
	private List mcmCaseBaseinfos;	// 任务的用例（不映射）

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getPlanRunName() {
		return planRunName;
	}

	public void setPlanRunName(String planRunName) {
		this.planRunName = planRunName;
	}

	public Integer getPlanState() {
		return planState;
	}

	public void setPlanState(Integer planState) {
		this.planState = planState;
	}

	public Date getRunAddTime() {
		return runAddTime;
	}

	public void setRunAddTime(Date runAddTime) {
		this.runAddTime = runAddTime;
	}

	public String getRunDesc() {
		return runDesc;
	}

	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	public String getRunRemarks() {
		return runRemarks;
	}

	public void setRunRemarks(String runRemarks) {
		this.runRemarks = runRemarks;
	}

	public Date getRunPerformStarttime() {
		return runPerformStarttime;
	}

	public void setRunPerformStarttime(Date runPerformStarttime) {
		this.runPerformStarttime = runPerformStarttime;
	}

	public Date getRunPerformEndtime() {
		return runPerformEndtime;
	}

	public void setRunPerformEndtime(Date runPerformEndtime) {
		this.runPerformEndtime = runPerformEndtime;
	}

	public String getRunPerformUname() {
		return runPerformUname;
	}

	public void setRunPerformUname(String runPerformUname) {
		this.runPerformUname = runPerformUname;
	}

	public String getRunProjectId() {
		return runProjectId;
	}

	public void setRunProjectId(String runProjectId) {
		this.runProjectId = runProjectId;
	}

	public Integer getPlanCycleSetId() {
		return planCycleSetId;
	}

	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}

	public List getMcmCaseBaseinfos() {
		return mcmCaseBaseinfos;
	}

	public void setMcmCaseBaseinfos(List mcmCaseBaseinfos) {
		this.mcmCaseBaseinfos = mcmCaseBaseinfos;
	}
}
