/*
 * Holds one account: a role index, login name, password, contact fields and a remark, with plain
 * getters and setters.
 */
package com.ralrivo.tc.roleuser;

/**
 * 记录系统角色（系统管理员／测试经理／测试BA／测试Viewer）及对应的用户
 */
public class UserAccount2 {
	/**
	 * Stays null until set; RoleUserTreeModel.addUser fills it in after the DAO stores the
	 * account.
	 */
	private String id;
	/**
	 * Index of the role node, 0 to 3; the form sets -1 when no group is chosen.
	 */
	private int roleId;
	private String userName;
	private String password;
	private String email;
	private String mobile;
	private String phone;
	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	/**
	 * DefaultMutableTreeNode.toString returns this, so user nodes display the user name.
	 */
	public String toString() {
		return userName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
