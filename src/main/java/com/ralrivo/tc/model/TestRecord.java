package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Plain serializable bean with no checks: every setter stores its value as given, and unset fields
 * stay null or 0.
 */
public class TestRecord implements Serializable {

	/**
	 * Kept fixed so that adding or removing fields still reads older serialized forms; fields
	 * missing from the stream come back as null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String caseGroup;
	private String caseId;
	private String description;
	/**
	 * The int fields (groupId, id, requirementId, sequence) read 0 when never set, so 0 cannot be
	 * told apart from an absent value.
	 */
	private int groupId;
	private String groupName;
	private int id;
	private String kind;
	private String label;
	private String name;
	private String note;
	private String owner;
	private String path;
	private String remark;
	private int requirementId;
	private String runId;
	private int sequence;
	private String status;
	private String tableName;
	private String tag;
	private String title;
	private String url;
	private String version;

	public String getCaseGroup() {
		return caseGroup;
	}

	public void setCaseGroup(String caseGroup) {
		this.caseGroup = caseGroup;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(int requirementId) {
		this.requirementId = requirementId;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
