package ixvavex.tcder.dao.model;

import java.util.List;

/**
 * 场景中的一个组件: 组件编号与名称、步骤名称、版本、说明、派生类型、参数与附加信息
 */
public class ExecutionRecord {
	private int runId;
	private String runName;
	/**
	 * Times are kept as strings and are never parsed here.
	 */
	private String startTime;
	private String endTime;
	private String operator;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int failed;
	/**
	 * logs and screenshots are null until set. The getters return the held list itself, so changes
	 * made by a caller show here.
	 */
	private List logs;
	private List screenshots;

	public int getRunId() {
		return runId;
	}

	public void setRunId(int runId) {
		this.runId = runId;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public List getLogs() {
		return logs;
	}

	public void setLogs(List logs) {
		this.logs = logs;
	}

	public List getScreenshots() {
		return screenshots;
	}

	public void setScreenshots(List screenshots) {
		this.screenshots = screenshots;
	}
}
