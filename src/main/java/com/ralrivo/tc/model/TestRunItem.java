package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Plain serializable bean; setters store whatever they get and do no checking.
 */
public class TestRunItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String contact;
	/**
	 * Primitive int, so it is 0 until set and can never be null.
	 */
	private int count;
	private String kind;
	private String label;
	private String name;
	private String notes;
	private String owner;
	private String region;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
