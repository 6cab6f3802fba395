package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A notice of a project (tc_notices).
 */
public class Notice implements Serializable {

	/**
	 * A primitive int, so it reads 0 until it is set.
	 */
	private int pid;
	private String title;
	private String content;
	private int significance;
	private int status;
	private String createUser;
	/**
	 * createDate and modifedDate are text. Ordering by them follows character order, not time
	 * order.
	 */
	private String createDate;
	private int projectId;
	/**
	 * The properties are spelled modifedUser and modifedDate, and code or mapping that refers to
	 * them must use that spelling.
	 */
	private String modifedUser;
	private String modifedDate;

	public Notice() {
	}

	public int getPid() {
		return this.pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSignificance() {
		return this.significance;
	}

	public void setSignificance(int significance) {
		this.significance = significance;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreateUser() {
		return this.createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getModifedUser() {
		return this.modifedUser;
	}

	public void setModifedUser(String modifedUser) {
		this.modifedUser = modifedUser;
	}

	public String getModifedDate() {
		return this.modifedDate;
	}

	public void setModifedDate(String modifedDate) {
		this.modifedDate = modifedDate;
	}
}
