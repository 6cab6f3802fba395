package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A platform profile of a project (project_profile_table).
 */
public class ProjectProfileTable implements Serializable {

	/**
	 * A primitive int, so a profile not yet saved reads 0.
	 */
	private int id;
	private int projectId;
	/**
	 * platform, os and osBuild are free text, so profiles that differ only in case or spacing
	 * count as different.
	 */
	private String platform;
	private String os;
	private String osBuild;
	private String description;

	public ProjectProfileTable() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsBuild() {
		return this.osBuild;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
