package com.ralrivo.tc.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Serializable article record. pkId is an int and reads 0 until set, while projectId and sequence
 * are Integer and stay null, so unboxing them without a check throws NullPointerException.
 */
public class ArticleModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String author;
	private String content;
	private Timestamp createdDate;
	private int pkId;
	private Integer projectId;
	private Integer sequence;
	private String title;
	private String userName;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
