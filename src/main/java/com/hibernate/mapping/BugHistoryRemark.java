package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One status change of a bug with its remark (bug_history_remark).
 */
public class BugHistoryRemark implements Serializable {

	/**
	 * The user is held by name, not by a user id.
	 */
	private String username;
	private int bugId;
	/**
	 * Kept as text, unlike the Date fields of BugTable.
	 */
	private String dateModified;
	/**
	 * The status as text, while BugTable.status is a short.
	 */
	private String newStatus;
	private String remark;
	private int projectId;

	public BugHistoryRemark() {
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public String getDateModified() {
		return this.dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getNewStatus() {
		return this.newStatus;
	}

	public void setNewStatus(String newStatus) {
		this.newStatus = newStatus;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
}
