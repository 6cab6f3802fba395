package com.hibernate.mapping;

import java.io.Serializable;

/**
 * The value of an attribute on one module (attributevalue).
 */
public class AttriButeValue implements Serializable {

	/**
	 * projectId and moduleId are int, attributeId is Integer; only attributeId can be null.
	 */
	private int projectId;
	private Integer attributeId;
	private int moduleId;
	private String abValue;

	public AttriButeValue() {
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public Integer getAttributeId() {
		return this.attributeId;
	}

	public void setAttributeId(Integer attributeId) {
		this.attributeId = attributeId;
	}

	public int getModuleId() {
		return this.moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getAbValue() {
		return this.abValue;
	}

	public void setAbValue(String abValue) {
		this.abValue = abValue;
	}
}
