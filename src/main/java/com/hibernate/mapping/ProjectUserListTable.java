/*
 * Holds one user's access level in one project as a serializable bean, keeping the project and
 * user ids as plain ints rather than holding a ProjectUserListTableId.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectUserListTable implements Serializable {

	private int projectId;
	private int userId;
	private short accessLevel;

	public ProjectUserListTable() {
	
	}

	/**
	 * Takes projectId and userId from the composite key, and the access level.
	 */
	public ProjectUserListTable(ProjectUserListTableId id, short accessLevel) {
		// Both ids are read from id at once, so a null id throws NullPointerException, and later
		// changes to that id object never reach this one.
		this.projectId = id.getProjectId();
		this.userId = id.getUserId();
		this.accessLevel = accessLevel;
		
	}

	public short getAccessLevel() {
		return this.accessLevel;
	}

	public void setAccessLevel(short accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
