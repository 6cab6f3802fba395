package com.ralrivo.tc.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Every numeric field here is a boxed Integer, so each starts null and can stay null. Unboxing any
 * of them without a check throws NullPointerException.
 */
public class NoticeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	/**
	 * The Timestamp is stored and returned by reference. Changing it through setTime or setNanos
	 * alters this object's value too.
	 */
	private Timestamp createdDate;
	private String path;
	private Integer pkId;
	private Integer projectId;
	private Integer significance;
	private Integer status;
	private String title;
	private String userName;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getSignificance() {
		return significance;
	}

	public void setSignificance(Integer significance) {
		this.significance = significance;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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
