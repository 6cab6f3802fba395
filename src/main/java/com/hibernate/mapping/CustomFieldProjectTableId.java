package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Key of CustomFieldProjectTable.
 */
public class CustomFieldProjectTableId implements Serializable {

	private Integer fieldId;
	private Integer projectId;

	public CustomFieldProjectTableId() {
	}

	public Integer getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(Integer fieldId) {
		this.fieldId = fieldId;
	}

	public Integer getProjectId() {
		return this.projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof CustomFieldProjectTableId))
			return false;
		CustomFieldProjectTableId o = (CustomFieldProjectTableId) other;
		// Compares with equals(), not ==, since the fields are Integer objects; two null fields
		// count as equal.
		return (this.fieldId == null ? o.fieldId == null : this.fieldId.equals(o.fieldId)) && (this.projectId == null ? o.projectId == null : this.projectId.equals(o.projectId));
	}

	public int hashCode() {
		int result = 17;
		// A null field adds 0. Example: fieldId 3, projectId 4 gives 17*37+3 = 632, then 632*37+4
		// = 23388.
		result = 37 * result + (fieldId == null ? 0 : fieldId.hashCode());
		result = 37 * result + (projectId == null ? 0 : projectId.hashCode());
		return result;
	}
}
