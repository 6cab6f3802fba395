package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One login of a user (login_history).
 */
public class LoginHistory implements Serializable {

	private int id;
	private String username;
	/**
	 * Times are text, so comparing them orders by characters. This matches time order only when
	 * every value uses one fixed-width format.
	 */
	private String loginTime;
	private String logoutTime;
	private String ip;

	public LoginHistory() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginTime() {
		return this.loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLogoutTime() {
		return this.logoutTime;
	}

	public void setLogoutTime(String logoutTime) {
		this.logoutTime = logoutTime;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
