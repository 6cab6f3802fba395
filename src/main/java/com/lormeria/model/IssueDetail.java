/*
 * Mutable bean that carries one issue's fields for display or transfer: project, reporter and
 * handler, numeric status codes, version and build strings, free text, and the project name and
 * code. It holds no logic: each getter returns the field as stored and each setter overwrites it,
 * so callers fill it piecemeal. Every field is a wrapper or reference type, so an unset value
 * reads back as null rather than 0.
 */
package com.lormeria.model;

import java.util.Date;

public class IssueDetail {
	
	/**
	 * This field is typed Integer, so it holds a number; the textual project name is kept in the
	 * String name field declared near the end.
	 */
	private Integer projectName;
	private String alias;
	/**
	 * resolution and projection are Short codes stored as given, with no range check here.
	 */
	private Short resolution;
	private Short projection;
	private String version;
	/**
	 * getDateSubmitted hands back this same Date object, so a caller that mutates it changes the
	 * value held here.
	 */
	private Date dateSubmitted;
	/**
	 * The numeric reporterId and the reporter text are set independently, and nothing keeps them
	 * consistent.
	 */
	private Integer reporterId;
	private String reporter;
	private String handler;
	/**
	 * priority, severity and status are bare Integer codes with no range check or mapping in this
	 * class.
	 */
	private Integer priority;
	private Integer severity;
	private Integer status;
	private String os;
	private String osBuild;
	/**
	 * This stays null until set, so readers must handle a missing duplicate link.
	 */
	private Integer duplicateId;
	private String platform;
	private String targetVersion;
	private String fixedInVersion;
	private String build;
	private String summary;
	/**
	 * comment and note are two separate text fields with independent accessors.
	 */
	private String comment;
	private String note;
	private Integer bugId;
	/**
	 * All tags sit in one String, and no splitting is done here.
	 */
	private String tags;
	
	
	public Integer getProjectName() {
		return projectName;
	}
	public void setProjectName(Integer projectName) {
		this.projectName = projectName;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public Short getResolution() {
		return resolution;
	}
	public void setResolution(Short resolution) {
		this.resolution = resolution;
	}
	public Short getProjection() {
		return projection;
	}
	public void setProjection(Short projection) {
		this.projection = projection;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Date getDateSubmitted() {
		return dateSubmitted;
	}
	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}
	public Integer getReporterId() {
		return reporterId;
	}
	public void setReporterId(Integer reporterId) {
		this.reporterId = reporterId;
	}
	public String getReporter() {
		return reporter;
	}
	public void setReporter(String reporter) {
		this.reporter = reporter;
	}
	public String getHandler() {
		return handler;
	}
	public void setHandler(String handler) {
		this.handler = handler;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	public Integer getSeverity() {
		return severity;
	}
	public void setSeverity(Integer severity) {
		this.severity = severity;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getOsBuild() {
		return osBuild;
	}
	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}
	public Integer getDuplicateId() {
		return duplicateId;
	}
	public void setDuplicateId(Integer duplicateId) {
		this.duplicateId = duplicateId;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getTargetVersion() {
		return targetVersion;
	}
	public void setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
	}
	public String getFixedInVersion() {
		return fixedInVersion;
	}
	public void setFixedInVersion(String fixedInVersion) {
		this.fixedInVersion = fixedInVersion;
	}
	public String getBuild() {
		return build;
	}
	public void setBuild(String build) {
		this.build = build;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public Integer getBugId() {
		return bugId;
	}
	public void setBugId(Integer bugId) {
		this.bugId = bugId;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}

	// ProjectAccessor.listProjects 填写的项目名称与编码
	private String name;
	private String projectCode;
	/**
	 * name and projectCode, like the fields above, are plain pass-through properties with no
	 * validation.
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProjectCode() {
		return projectCode;
	}
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
}
