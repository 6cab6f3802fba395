package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A parent/child link between two projects (project_hierarchy_table).
 */
public class ProjectHierarchyTableId implements Serializable {

	private int childId;
	private int parentId;

	public ProjectHierarchyTableId() {
	}

	public int getChildId() {
		return this.childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public int getParentId() {
		return this.parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * Equality uses both ids in order, so a link and its reverse are different keys.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof ProjectHierarchyTableId))
			return false;
		ProjectHierarchyTableId o = (ProjectHierarchyTableId) other;
		return (this.childId == o.childId) && (this.parentId == o.parentId);
	}

	public int hashCode() {
		// With childId 2 and parentId 5: (17*37+2)*37+5 = 631*37+5 = 23352. Overflow wraps
		// silently, which only changes the hash.
		int result = 17;
		result = 37 * result + childId;
		result = 37 * result + parentId;
		return result;
	}
}
