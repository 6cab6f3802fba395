package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. No setter checks its argument, and no field is derived from another.
 */
public class ItemSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Primitive, so an instance never given a count reports 0 rather than null.
	 */
	private int count;
	private String description;
	private int id;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
