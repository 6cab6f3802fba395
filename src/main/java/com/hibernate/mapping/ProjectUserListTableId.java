/*
 * Pairs a project id with a user id as a value object whose equality and hash depend only on those
 * two ints, so two instances with the same pair act as one key in hash-based collections.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectUserListTableId implements Serializable {

	private int projectId;
	private int userId;

	public ProjectUserListTableId() {
	}

	public ProjectUserListTableId(int projectId, int userId) {
		this.projectId = projectId;
		this.userId = userId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ProjectUserListTableId))
			return false;
		ProjectUserListTableId castOther = (ProjectUserListTableId) other;

		return (this.getProjectId() == castOther.getProjectId())
				&& (this.getUserId() == castOther.getUserId());
	}

	public int hashCode() {
		// Starts at 17 and folds in each id with multiplier 37: projectId 3 and userId 5 give
		// 37*17+3 = 632, then 37*632+5 = 23389; large ids wrap around in int arithmetic but stay
		// consistent with equals.
		int result = 17;

		result = 37 * result + this.getProjectId();
		result = 37 * result + this.getUserId();
		return result;
	}

}
