package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Plain serializable bean. The boxed Integer fields can be null, while the int fields (id,
 * revision) are 0 when unset.
 */
public class TestVersionRecord implements Serializable {

	/**
	 * Fixed id: field changes keep older serialized forms readable. Missing fields then come back
	 * as null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String author;
	private String code;
	private String creator;
	private int id;
	private String label;
	private String link;
	/**
	 * machId, priority and version are Integer, so callers that unbox them throw
	 * NullPointerException when the value was never set.
	 */
	private Integer machId;
	private String machName;
	private String machineType;
	private String modifier;
	private String note;
	private String operateState;
	private String owner;
	private Integer priority;
	private String resourceGroup;
	private String reviewer;
	/**
	 * int, not Integer: a missing revision reads as 0.
	 */
	private int revision;
	private String tagText;
	private String title;
	private String userName;
	private Integer version;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Integer getMachId() {
		return machId;
	}

	public void setMachId(Integer machId) {
		this.machId = machId;
	}

	public String getMachName() {
		return machName;
	}

	public void setMachName(String machName) {
		this.machName = machName;
	}

	public String getMachineType() {
		return machineType;
	}

	public void setMachineType(String machineType) {
		this.machineType = machineType;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOperateState() {
		return operateState;
	}

	public void setOperateState(String operateState) {
		this.operateState = operateState;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
