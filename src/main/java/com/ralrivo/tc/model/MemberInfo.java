package com.ralrivo.tc.model;

import java.io.Serializable;

public class MemberInfo implements Serializable {

	/**
	 * Fixed at 1L, so a field added later still lets previously serialized instances load, with
	 * the new field at its default.
	 */
	private static final long serialVersionUID = 1L;

	private String email;
	/**
	 * level is a primitive int, so it reads 0 when never set.
	 */
	private int level;
	private String userId;
	private String userName;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
