package com.hibernate.mapping;

import java.io.Serializable;

/**
 * The text of a bug note (bugnote_text_table).
 */
public class BugnoteTextTable implements Serializable {

	/**
	 * Only the note text; which note it belongs to is not held in this class.
	 */
	private String note;

	public BugnoteTextTable() {
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
