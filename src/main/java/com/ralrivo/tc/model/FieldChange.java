package com.ralrivo.tc.model;

import java.io.Serializable;

public class FieldChange implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * fieldIndex reads 0 until set, the same as a real index 0, while oldValue and newValue read
	 * null.
	 */
	private int fieldIndex;
	private String newValue;
	private String oldValue;

	public int getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}
}
