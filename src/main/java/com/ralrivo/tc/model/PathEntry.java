package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * No setter checks its argument, so path may be null or empty.
 */
public class PathEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * id is a primitive, so an instance built without setId reports 0.
	 */
	private int id;
	private String name;
	private String path;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
