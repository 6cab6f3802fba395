package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A saved bug filter (filters_table).
 */
public class FiltersTable implements Serializable {

	private int id;
	private int userId;
	private int projectId;
	/**
	 * A Byte wrapper, unlike the int fields, so it may be null; unboxing a null into a byte throws
	 * NullPointerException.
	 */
	private Byte isPublic;
	private String name;
	/**
	 * filterString and filterStringName are separate fields; setting one leaves the other
	 * unchanged, so callers must keep them in step.
	 */
	private String filterString;
	private String filterStringName;
	private int count;

	public FiltersTable() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public Byte getIsPublic() {
		return this.isPublic;
	}

	public void setIsPublic(Byte isPublic) {
		this.isPublic = isPublic;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilterString() {
		return this.filterString;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public String getFilterStringName() {
		return this.filterStringName;
	}

	public void setFilterStringName(String filterStringName) {
		this.filterStringName = filterStringName;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
