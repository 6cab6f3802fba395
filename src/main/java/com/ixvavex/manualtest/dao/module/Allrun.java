package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 自动执行任务 allrun
 */
public class Allrun implements Serializable {

	/**
	 * Fixed version. Changing fields incompatibly needs a new value for instances that are already
	 * serialized.
	 */
	private static final long serialVersionUID = 1L;

	private Integer projectId;
	/**
	 * With project_id this identifies a run. AllrunCaselogDAO looks runs up and deletes them by
	 * these two.
	 */
	private String runname;
	private String setname;
	private String runtimetable;
	private String runner;
	private Integer state;
	/**
	 * Set from JDBC timestamps, and null when the column is null.
	 */
	private Date start;
	private Date finish;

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

	public String getSetname() {
		return setname;
	}

	public void setSetname(String setname) {
		this.setname = setname;
	}

	public String getRuntimetable() {
		return runtimetable;
	}

	public void setRuntimetable(String runtimetable) {
		this.runtimetable = runtimetable;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getFinish() {
		return finish;
	}

	public void setFinish(Date finish) {
		this.finish = finish;
	}
}
