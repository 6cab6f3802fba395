package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

/**
 * 组件数据 
 */
public class ComponentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer pkId;
	private String description;
	/**
	 * Kept as given, with no range check, and null until set.
	 */
	private Integer readType;

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getReadType() {
		return readType;
	}

	public void setReadType(Integer readType) {
		this.readType = readType;
	}
}
