/*
 * Holds role and user management strings, each starting empty rather than null, with one getter
 * and one setter per field.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 角色用户管理实现bean
 *
 */ 
public class RoleUserBean {
	/**
	 * Exposed as property role through getRole and setRole, not as roleName, so lookups by
	 * property name must use role.
	 */
	private String roleName = "";//角色
	private String enterTable = "";
	private String outTable = "";
	private String enterName = "";//编辑角色名称
	private String outName = "";
	/**
	 * userCount is kept as a String, so callers must convert it before doing any arithmetic.
	 */
	private String userCount = "";//用户（数）
	private String username = "";//用户名
	private String roleId = "";//角色索引

	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getEnterTable() {
		return enterTable;
	}
	public void setEnterTable(String enterTable) {
		this.enterTable = enterTable;
	}
	public String getRole() {
		return roleName;
	}
	public void setRole(String roleName) {
		this.roleName = roleName;
	}
	public String getOutTable() {
		return outTable;
	}
	public void setOutTable(String outTable) {
		this.outTable = outTable;
	}
	public String getEnterName() {
		return enterName;
	}
	public void setEnterName(String enterName) {
		this.enterName = enterName;
	}
	public String getOutName() {
		return outName;
	}
	public void setOutName(String outName) {
		this.outName = outName;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
