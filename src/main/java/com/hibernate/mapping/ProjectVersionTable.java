/*
 * Carries one version record of a project as a mutable serializable bean: id, project id, version
 * string, date, description and a byte released marker, with no validation on any of them.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

public class ProjectVersionTable implements Serializable {

	private int id;
	private String version;
	private int projectId;
	private Date dateOrder;
	private String description;
	private byte released;

	public ProjectVersionTable() {
	}

	/**
	 * Sets every field except version, which stays null until setVersion runs; the Date is kept as
	 * the caller's own object, so later changes to it show through getDateOrder.
	 */
	public ProjectVersionTable(int id, int projectId, Date dateOrder,
			String description, byte released) {
		this.id = id;
		this.projectId = projectId;
		this.dateOrder = dateOrder;
		this.description = description;
		this.released = released;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public Date getDateOrder() {
		return this.dateOrder;
	}

	public void setDateOrder(Date dateOrder) {
		this.dateOrder = dateOrder;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte getReleased() {
		return this.released;
	}

	public void setReleased(byte released) {
		this.released = released;
	}

}
