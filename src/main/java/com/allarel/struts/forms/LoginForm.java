package com.allarel.struts.forms;

import org.apache.struts.action.ActionForm;

/**
 * 登录表单
 */
public class LoginForm extends ActionForm {
	private static final long serialVersionUID = 1L;

	/**
	 * Struts fills these from request parameters named like the properties, e.g. userName from the
	 * userName parameter.
	 */
	private String userName;
	private String passWd;
	private String project;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWd() {
		return passWd;
	}

	public void setPassWd(String passWd) {
		this.passWd = passWd;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}
}
