package com.hibernate.mapping;

import java.io.Serializable;

/**
 * An attribute that modules of a project can carry (attribute).
 */
public class AttriButeTable implements Serializable {

	/**
	 * id and moduleType are Integer and can be null; showType is int and reads 0 until set.
	 */
	private Integer id;
	private Integer moduleType;
	private String abName;
	private int showType;
	private String defaultValue;
	private String abDesc;
	private String default1;

	public AttriButeTable() {
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getModuleType() {
		return this.moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public String getAbName() {
		return this.abName;
	}

	public void setAbName(String abName) {
		this.abName = abName;
	}

	public int getShowType() {
		return this.showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getAbDesc() {
		return this.abDesc;
	}

	public void setAbDesc(String abDesc) {
		this.abDesc = abDesc;
	}

	public String getDefault1() {
		return this.default1;
	}

	public void setDefault1(String default1) {
		this.default1 = default1;
	}
}
