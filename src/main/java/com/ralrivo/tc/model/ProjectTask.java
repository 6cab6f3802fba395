package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * No setter checks its argument, and no field depends on another.
 */
public class ProjectTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * duration and rank are boxed Integers that default to null. Callers that unbox them must
	 * check for null first.
	 */
	private Integer duration;
	private String owner;
	private Integer rank;
	private String summary;
	private String title;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
