package com.hibernate.mapping;

import java.io.Serializable;

/**
 * The mail server settings, one row with id 1 (mail_server).
 */
public class MailServer implements Serializable {

	private int id;
	private String protocol;
	private String host;
	private String user;
	private String password;
	/**
	 * The port is text and must be parsed before use as a number. A non-numeric value only fails
	 * at that point.
	 */
	private String port;
	/**
	 * auth is text, not a boolean, so callers compare it as a string.
	 */
	private String auth;
	private String url;

	public MailServer() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProtocol() {
		return this.protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPort() {
		return this.port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getAuth() {
		return this.auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
