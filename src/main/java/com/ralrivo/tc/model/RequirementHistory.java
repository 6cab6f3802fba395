package com.ralrivo.tc.model;

import java.io.Serializable;

public class RequirementHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values are held as Strings, and nothing here converts or compares them.
	 */
	private String initialValue;
	/**
	 * pkId and requirementId are primitives and read 0 when unset. projectId below is a boxed
	 * Integer and reads null.
	 */
	private int pkId;
	private int requirementId;
	private String updateField;
	private String updateValue;
	private Integer projectId;
	private String userName;

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public int getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(int requirementId) {
		this.requirementId = requirementId;
	}

	public String getUpdateField() {
		return updateField;
	}

	public void setUpdateField(String updateField) {
		this.updateField = updateField;
	}

	public String getUpdateValue() {
		return updateValue;
	}

	public void setUpdateValue(String updateValue) {
		this.updateValue = updateValue;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
