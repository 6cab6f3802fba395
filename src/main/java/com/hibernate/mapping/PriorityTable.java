package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A function group of a project and the functions it may use (priority_table).
 */
public class PriorityTable implements Serializable {

	private int pkid;
	private int projectId;
	/**
	 * The group's functions sit in one text value, so adding or removing a function rewrites the
	 * whole field.
	 */
	private String priority_field;
	private String funGroupName;
	private String remark;
	/**
	 * access_level and accessLevelValue are separate fields; setting one does not change the
	 * other.
	 */
	private int access_level;
	/**
	 * isDefault is an int, not a boolean, so callers compare it against numbers.
	 */
	private int isDefault;
	private String accessLevelValue;

	public PriorityTable() {
	}

	public int getPkid() {
		return this.pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getPriority_field() {
		return this.priority_field;
	}

	public void setPriority_field(String priority_field) {
		this.priority_field = priority_field;
	}

	public String getFunGroupName() {
		return this.funGroupName;
	}

	public void setFunGroupName(String funGroupName) {
		this.funGroupName = funGroupName;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getAccess_level() {
		return this.access_level;
	}

	public void setAccess_level(int access_level) {
		this.access_level = access_level;
	}

	public int getIsDefault() {
		return this.isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getAccessLevelValue() {
		return this.accessLevelValue;
	}

	public void setAccessLevelValue(String accessLevelValue) {
		this.accessLevelValue = accessLevelValue;
	}
}
