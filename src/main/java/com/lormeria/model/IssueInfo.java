/*
 * Mutable issue input with mostly primitive fields, so unset ids read as 0 rather than null.
 * IssueService.toBugTable reads it to build the stored record. That method copies the project,
 * reporter, handler, the four level codes, category, lastUpdated, deadline, alias, summary and
 * description. It does not copy id, rank, notes, dateSubmitted, type or user.
 */
package com.lormeria.model;

import java.util.List;

/**
 * Bug data that is converted into a BugTable before it is submitted.
 */
public class IssueInfo {
	
	/**
	 * id is not carried into the BugTable; the new record's id comes back from submitIssue
	 * instead.
	 */
	private int id;
	private int projectId;
	private int reporterId;
	private int handlerId;
	/**
	 * These four codes start at 1, not 0. An IssueInfo whose setters were never called still
	 * submits priority, severity, reproducibility and status of 1.
	 */
	private short priority = 1;
	private short severity = 1;
	private short reproducibility = 1;
	private short status = 1;
	private int categoryId;
	/**
	 * toBugTable ignores this field and stamps the submission time with CommonUtils.nowTimestamp
	 * instead.
	 */
	private java.sql.Timestamp dateSubmitted;
	private java.sql.Timestamp lastUpdated;
	private java.util.Date deadline;
	private String alias;
	private int rank;
	private String description;
	private String summary;
	/**
	 * Raw List with no element type; getNotes returns this same list, so callers share it and can
	 * modify it.
	 */
	private List notes;
	// MessageHelper.newMessage 设置的消息类型与用户
	private int type;
	private String user;
	/**
	 * type and user have setters but no getters here, so nothing in this class exposes them once
	 * they are set.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public void setUser(String user) {
		this.user = user;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getReporterId() {
		return reporterId;
	}
	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}
	public int getHandlerId() {
		return handlerId;
	}
	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}
	public short getPriority() {
		return priority;
	}
	public void setPriority(short priority) {
		this.priority = priority;
	}
	public short getSeverity() {
		return severity;
	}
	public void setSeverity(short severity) {
		this.severity = severity;
	}
	public short getReproducibility() {
		return reproducibility;
	}
	public void setReproducibility(short reproducibility) {
		this.reproducibility = reproducibility;
	}
	public short getStatus() {
		return status;
	}
	public void setStatus(short status) {
		this.status = status;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public java.sql.Timestamp getDateSubmitted() {
		return dateSubmitted;
	}
	public void setDateSubmitted(java.sql.Timestamp value) {
		dateSubmitted = value;
	}
	public java.sql.Timestamp getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(java.sql.Timestamp lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	public java.util.Date getDeadline() {
		return deadline;
	}
	public void setDeadline(java.util.Date deadline) {
		this.deadline = deadline;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public List getNotes() {
		return notes;
	}
	public void setNotes(List notes) {
		this.notes = notes;
	}
	
}
