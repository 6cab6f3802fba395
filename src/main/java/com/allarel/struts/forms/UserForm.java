package com.allarel.struts.forms;

import org.apache.struts.action.ActionForm;

/**
 * 用户维护表单
 */
public class UserForm extends ActionForm {
	private static final long serialVersionUID = 1L;

	private String id;
	private String userName;
	/**
	 * Holds the password exactly as submitted; nothing in this form transforms it.
	 */
	private String passWd;
	private String email;
	private String phone;
	private String mobile;
	/**
	 * Integer rather than int, so a missing value can stay null.
	 */
	private Integer jbtsPri;
	/**
	 * All values of a repeated parameter, such as several ticked rows; null when none was sent.
	 */
	private String[] ids;
	private Integer pageIndex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getJbtsPri() {
		return jbtsPri;
	}

	public void setJbtsPri(Integer jbtsPri) {
		this.jbtsPri = jbtsPri;
	}

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
}
