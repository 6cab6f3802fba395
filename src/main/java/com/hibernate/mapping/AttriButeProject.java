package com.hibernate.mapping;

import java.io.Serializable;

/**
 * An attribute used by a module type of a project (attributeproject).
 */
public class AttriButeProject implements Serializable {

	private int attributeId;
	/**
	 * Integer, so projectId and columIndex may be null; the int fields always hold a number, 0
	 * when unset.
	 */
	private Integer projectId;
	private int moduleType;
	private int orderId;
	private Integer columIndex;
	private String appName;
	private String value;

	/**
	 * Kept public and argument-free so instances can be created by reflection.
	 */
	public AttriButeProject() {
	}

	public int getAttributeId() {
		return this.attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public Integer getProjectId() {
		return this.projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public int getModuleType() {
		return this.moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public int getOrderId() {
		return this.orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public Integer getColumIndex() {
		return this.columIndex;
	}

	public void setColumIndex(Integer columIndex) {
		this.columIndex = columIndex;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
