package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 任务执行日志基本信息表（包含任务执行情况信息）
 *
 */
public class McmRunLogBaseinfo implements Serializable{

	/**
	 * Fixed serial version; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1348389289472523207L;

	/**
	 * Boxed Integer id, so null means not yet assigned rather than zero.
	 */
	private Integer runLogId;                // 任务执行日志表id
	private String runPlanName;              // 任务所属计划名称
	private String runName;                  // 任务名称
	/**
	 * State codes are not ordered by progress: 2 means not run, 0 in progress, 1 finished, so
	 * never compare them with less-than or greater-than.
	 */
	private Integer runLogState;             // 执行日志状态2.未执行 0.进行中 1.已完成 
	private String runOwnerUname;            // 测试任务执行人名字
	private Date runStarttime;               // 任务执行开始时间
	private Date runEndtime;                 // 任务执行结束时间
	
	/**
	 * The three script counts are boxed and may be null when unset, so unboxing them for
	 * arithmetic needs a null check.
	 */
	private Integer runSuccessNum;           // 运行成功的脚本数
	private Integer runFailNum;              // 运行失败的脚本数
	private Integer runNotexecNum;           // 未执行的脚本数
	private Integer projectId;

	private String runDesc;   				 //执行任务描述
	private String runRemarks;               // 关联缺陷信息 只记录关联的一个缺陷单号

	/**
	 * Set only through its setter; neither constructor takes it, so it stays null unless assigned
	 * afterwards.
	 */
	private Integer planCycleSetId;
	
	public McmRunLogBaseinfo(){}
	
	/**
	 * @return the planCycleSetId
	 */
	public Integer getPlanCycleSetId() {
		return planCycleSetId;
	}

	/**
	 * @param planCycleSetId the planCycleSetId to set
	 */
	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}

	/**
	 * Leaves runStarttime, runEndtime and planCycleSetId null; use the longer constructor when
	 * times are known.
	 */
	public McmRunLogBaseinfo(Integer runLogId,String runPlanName,String runName,
			Integer runLogState,String runOwnerUname,Integer runSuccessNum,
			Integer runFailNum,Integer runNotexecNum,Integer projectId,
			String runDesc,String runRemarks){
		this.runLogId = runLogId;
		this.runPlanName = runPlanName;
		this.runName = runName;
		this.runLogState = runLogState;
		this.runOwnerUname = runOwnerUname;
		this.runSuccessNum = runSuccessNum;
		this.runFailNum = runFailNum;
		this.runNotexecNum = runNotexecNum;
		this.projectId = projectId;
		this.runDesc = runDesc;
		this.runRemarks = runRemarks;
	}
	
	/**
	 * Same as the shorter constructor plus start and end times; the argument order matters because
	 * several neighbours share the type Integer or Date.
	 */
	public McmRunLogBaseinfo(Integer runLogId,String runPlanName,String runName,
			Integer runLogState,String runOwnerUname,Date runStarttime,
			Date runEndtime,Integer runSuccessNum,Integer runFailNum,
			Integer runNotexecNum,Integer projectId,
			String runDesc,String runRemarks){
		this.runLogId = runLogId;
		this.runPlanName = runPlanName;
		this.runName = runName;
		this.runLogState = runLogState;
		this.runOwnerUname = runOwnerUname;
		this.runStarttime = runStarttime;
		this.runEndtime = runEndtime;
		this.runSuccessNum = runSuccessNum;
		this.runFailNum = runFailNum;
		this.runNotexecNum = runNotexecNum;
		this.projectId = projectId;
		this.runDesc = runDesc;
		this.runRemarks = runRemarks;
	}

	/**
	 * @return the runPlanName
	 */
	public String getRunPlanName() {
		return runPlanName;
	}

	/**
	 * @param runPlanName the runPlanName to set
	 */
	public void setRunPlanName(String runPlanName) {
		this.runPlanName = runPlanName;
	}

	/**
	 * @return the runName
	 */
	public String getRunName() {
		return runName;
	}

	/**
	 * @param runName the runName to set
	 */
	public void setRunName(String runName) {
		this.runName = runName;
	}

	/**
	 * @return the runLogState
	 */
	public Integer getRunLogState() {
		return runLogState;
	}

	/**
	 * @param runLogState the runLogState to set
	 */
	public void setRunLogState(Integer runLogState) {
		this.runLogState = runLogState;
	}

	/**
	 * @return the runOwnerUname
	 */
	public String getRunOwnerUname() {
		return runOwnerUname;
	}

	/**
	 * @param runOwnerUname the runOwnerUname to set
	 */
	public void setRunOwnerUname(String runOwnerUname) {
		this.runOwnerUname = runOwnerUname;
	}

	/**
	 * @return the runStarttime
	 */
	public Date getRunStarttime() {
		return runStarttime;
	}

	/**
	 * @param runStarttime the runStarttime to set
	 */
	public void setRunStarttime(Date runStarttime) {
		this.runStarttime = runStarttime;
	}

	/**
	 * @return the runEndtime
	 */
	public Date getRunEndtime() {
		return runEndtime;
	}

	/**
	 * @param runEndtime the runEndtime to set
	 */
	public void setRunEndtime(Date runEndtime) {
		this.runEndtime = runEndtime;
	}

	/**
	 * @return the runSuccessNum
	 */
	public Integer getRunSuccessNum() {
		return runSuccessNum;
	}

	/**
	 * @param runSuccessNum the runSuccessNum to set
	 */
	public void setRunSuccessNum(Integer runSuccessNum) {
		this.runSuccessNum = runSuccessNum;
	}

	/**
	 * @return the runFailNum
	 */
	public Integer getRunFailNum() {
		return runFailNum;
	}

	/**
	 * @param runFailNum the runFailNum to set
	 */
	public void setRunFailNum(Integer runFailNum) {
		this.runFailNum = runFailNum;
	}

	/**
	 * @return the runNotexecNum
	 */
	public Integer getRunNotexecNum() {
		return runNotexecNum;
	}

	/**
	 * @param runNotexecNum the runNotexecNum to set
	 */
	public void setRunNotexecNum(Integer runNotexecNum) {
		this.runNotexecNum = runNotexecNum;
	}

	/**
	 * @return the runLogId
	 */
	public Integer getRunLogId() {
		return runLogId;
	}

	/**
	 * @param runLogId the runLogId to set
	 */
	public void setRunLogId(Integer runLogId) {
		this.runLogId = runLogId;
	}

	/**
	 * @return the projectId
	 */
	public Integer getProjectId() {
		return projectId;
	}

	/**
	 * @param projectId the projectId to set
	 */
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	/**
	 * @return the runDesc
	 */
	public String getRunDesc() {
		return runDesc;
	}

	/**
	 * @param runDesc the runDesc to set
	 */
	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	/**
	 * @return the runRemarks
	 */
	public String getRunRemarks() {
		return runRemarks;
	}

	/**
	 * @param runRemarks the runRemarks to set
	 */
	public void setRunRemarks(String runRemarks) {
		this.runRemarks = runRemarks;
	}
	
	
}
