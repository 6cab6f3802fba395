package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A record of something deleted (tc_delete_history).
 */
public class DeleteHistory implements Serializable {

	private String name;
	private String username;
	/**
	 * The date is kept as text, so sorting or comparing by it follows character order, which
	 * matches time order only if every value has the same fixed-width format.
	 */
	private String createDate;
	private String modelValue;
	private String projectName;

	public DeleteHistory() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModelValue() {
		return this.modelValue;
	}

	public void setModelValue(String modelValue) {
		this.modelValue = modelValue;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
