package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. Setters store values unchecked, so null and empty strings are kept as given.
 */
public class ParamBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String level;
	private String note;
	private String owner;
	/**
	 * priority is the only primitive field, so it reads 0 when unset while every other field reads
	 * null.
	 */
	private int priority;
	private String remark;
	private String status;
	private String title;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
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

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
