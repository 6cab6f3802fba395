package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

/**
 * A note on a bug (bugnote_table); its text is the bugnote_text_table row bugnoteTextId.
 */
public class BugnoteTable implements Serializable {

	/**
	 * No id field; bugId ties the note to its bug and bugnoteTextId to its BugnoteTextTable row.
	 */
	private int bugId;
	private int reporterId;
	private int bugnoteTextId;
	private short viewState;
	private Date dateSubmitted;
	private Date lastModified;
	/**
	 * int, so it reads 0 until set.
	 */
	private int noteType;

	public BugnoteTable() {
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public int getReporterId() {
		return this.reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public int getBugnoteTextId() {
		return this.bugnoteTextId;
	}

	public void setBugnoteTextId(int bugnoteTextId) {
		this.bugnoteTextId = bugnoteTextId;
	}

	public short getViewState() {
		return this.viewState;
	}

	public void setViewState(short viewState) {
		this.viewState = viewState;
	}

	public Date getDateSubmitted() {
		// Returns the stored Date itself, not a copy; getLastModified() does the same.
		return this.dateSubmitted;
	}

	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Date getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public int getNoteType() {
		return this.noteType;
	}

	public void setNoteType(int noteType) {
		this.noteType = noteType;
	}
}
