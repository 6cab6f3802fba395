package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A custom field used by a project (custom_field_project_table).
 */
public class CustomFieldProjectTable implements Serializable {

	/**
	 * The field and project pair is the key, kept in CustomFieldProjectTableId.
	 */
	private CustomFieldProjectTableId id;
	/**
	 * Short, so a row may have no sequence.
	 */
	private Short sequence;

	public CustomFieldProjectTable() {
	}

	public CustomFieldProjectTableId getId() {
		return this.id;
	}

	public void setId(CustomFieldProjectTableId id) {
		this.id = id;
	}

	public Short getSequence() {
		return this.sequence;
	}

	public void setSequence(Short sequence) {
		this.sequence = sequence;
	}
}
