/*
 * Flat issue record bean with wrapper-typed fields, so every value starts as null and each
 * accessor pair just stores or returns it. Two dates, two numeric level fields, a status and a
 * count sit alongside several text fields.
 */
package com.lormeria.model;

import java.util.Date;

public class IssueRecord {
	private Integer id;
	private String title;
	private String owner;
	private String notes;
	private String tag;
	private String label;
	private String source;
	/**
	 * getCreatedDate and getUpdatedDate return the stored Date objects themselves, so callers that
	 * mutate them change this record.
	 */
	private Date createdDate;
	private Date updatedDate;
	private Integer priorityLevel;  //优先级
	private Integer rank; //等级
	private Integer status;
	/**
	 * count is a nullable Integer; unboxing it to int while it is unset throws
	 * NullPointerException.
	 */
	private Integer count;
	private String comment;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Date getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}
	public Integer getPriorityLevel() {
		return priorityLevel;
	}
	public void setPriorityLevel(Integer priorityLevel) {
		this.priorityLevel = priorityLevel;
	}
	public Integer getRank() {
		return rank;
	}
	public void setRank(Integer rank) {
		this.rank = rank;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	
	/**
	 * The notes field is exposed through getNote and setNote, so JavaBeans-style tools see a
	 * property named note, not notes.
	 */
	public String getNote() {
		return notes;
	}
	public void setNote(String notes) {
		this.notes = notes;
	}

}
