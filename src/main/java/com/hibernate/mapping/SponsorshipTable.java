/*
 * Records one sponsorship entry: the bug and user it belongs to, an int amount, logo and url
 * strings, a byte paid marker, and submitted and last-updated dates. The nine-argument constructor
 * fills every field at once, while the no-argument one leaves ints at 0 and references null for
 * the setters to fill.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

public class SponsorshipTable implements Serializable {

	private int id;
	private int bugId;
	private int userId;
	private int amount;
	private String logo;
	private String url;
	private byte paid;
	private Date dateSubmitted;
	private Date lastUpdated;

	public SponsorshipTable() {
	}

	/**
	 * Arguments are positional, and id, bugId, userId and amount are all ints, so swapped values
	 * still compile; both Date arguments are stored as the caller's own objects.
	 */
	public SponsorshipTable(int id, int bugId, int userId, int amount,
			String logo, String url, byte paid, Date dateSubmitted,
			Date lastUpdated) {
		this.id = id;
		this.bugId = bugId;
		this.userId = userId;
		this.amount = amount;
		this.logo = logo;
		this.url = url;
		this.paid = paid;
		this.dateSubmitted = dateSubmitted;
		this.lastUpdated = lastUpdated;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAmount() {
		return this.amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getLogo() {
		return this.logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte getPaid() {
		return this.paid;
	}

	/**
	 * Stores paid exactly as given, with no check that it is 0 or 1.
	 */
	public void setPaid(byte paid) {
		this.paid = paid;
	}

	public Date getDateSubmitted() {
		return this.dateSubmitted;
	}

	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Date getLastUpdated() {
		return this.lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

}
