package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A bug category of a project (project_category_table).
 */
public class ProjectCategoryTable implements Serializable {

	private int categoryId;
	private int projectId;
	/**
	 * The category is held by name. Nothing in this class stops two categories of one project from
	 * having the same name.
	 */
	private String category;

	public ProjectCategoryTable() {
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
