package com.hibernate.mapping;

import java.io.Serializable;

/**
 * The value of a custom field on a bug (custom_field_string_table).
 */
public class CustomFieldStringTable implements Serializable {

	/**
	 * The key of fieldId and bugId is in CustomFieldStringTableId, so there is one value per field
	 * and bug.
	 */
	private CustomFieldStringTableId id;
	private String value;

	public CustomFieldStringTable() {
	}

	public CustomFieldStringTableId getId() {
		return this.id;
	}

	public void setId(CustomFieldStringTableId id) {
		this.id = id;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
