package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Key of CustomFieldStringTable.
 */
public class CustomFieldStringTableId implements Serializable {

	private int fieldId;
	private int bugId;

	public CustomFieldStringTableId() {
	}

	public int getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof CustomFieldStringTableId))
			return false;
		CustomFieldStringTableId o = (CustomFieldStringTableId) other;
		// Equal when fieldId and bugId both match; hashCode() uses the same two fields.
		return (this.fieldId == o.fieldId) && (this.bugId == o.bugId);
	}

	public int hashCode() {
		// Example: fieldId 1, bugId 9 gives 17*37+1 = 630, then 630*37+9 = 23319.
		int result = 17;
		result = 37 * result + fieldId;
		result = 37 * result + bugId;
		return result;
	}
}
