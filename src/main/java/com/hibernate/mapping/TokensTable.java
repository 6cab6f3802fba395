/*
 * Stores one token row: id, owner, type, value string, a timestamp and an expiry date. The two
 * constructors differ only in expiry, which the four-argument one leaves null. Neither sets
 * timestamp, which stays null until setTimestamp runs.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

public class TokensTable implements Serializable {

	private int id;
	private Date timestamp;
	private int owner;
	private int type;
	private Date expiry;
	private String value;

	public TokensTable() {
	}

	public TokensTable(int id, int owner, int type, String value) {
		this.id = id;
		this.owner = owner;
		this.type = type;
		
		this.value = value;
	}

	/**
	 * Same as the four-argument form plus expiry, which is kept as the caller's own Date object.
	 */
	public TokensTable(int id, int owner, int type, Date expiry, String value) {
		this.id = id;
		this.owner = owner;
		this.type = type;
		this.expiry = expiry;
		
		this.value = value;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public int getOwner() {
		return this.owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns null for objects built without expiry and never given one through setExpiry.
	 */
	public Date getExpiry() {
		return this.expiry;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	

}
