/*
 * Carries per-user context as plain properties, such as project id and name, user id and name,
 * access level, role, workflow id and bean, last access time, language and a UserDataCondition
 * filter. Only isAdminRole derives anything, from accessLevel; every other method stores or
 * returns its field unchanged.
 */
package com.ixvavex.manualtest.util;

import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.Timestamp;

public class UserSummary {
	/**
	 * Boxed Integer, so unlike workflowId and accessLevel it starts as null rather than 0; the
	 * same holds for userID.
	 */
	private Integer projectID;
	private String projectName;
	private Integer userID;
	private String userORadmin;
	private String userName;
	private boolean permissions;
	private UserDataCondition userDataCondition;
	/**
	 * Read by isAdminRole, which treats only the value 7 as admin.
	 */
	private int accessLevel;
	private Role userRole;
	private int workflowId;
	private Timestamp lastAccessTime;
	private WorkflowBean wfBean;
	/**
	 * 是否免版本号使用
	 */
	private boolean versionFree;
	
	public WorkflowBean getWfBean() {
		return wfBean;
	}
    /**
     * 当前用户的userSummary中存储的语言类型,放在这里方便跟页面交互的时候使用
     */
    private String lang;
	
	
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setWfBean(WorkflowBean wfBean) {
		this.wfBean = wfBean;
	}

	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(Timestamp lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public Role getUserRole() {
		return userRole;
	}

	public void setUserRole(Role userRole) {
		this.userRole = userRole;
	}

	/**
	 * Getter and setter for the userDataCondition field under the shortened name Uction, so
	 * bean-style access uses that property name.
	 */
	public UserDataCondition getUction() {
		return userDataCondition;
	}

	public void setUction(UserDataCondition userDataCondition) {
		this.userDataCondition = userDataCondition;
	}

	public Integer getProjectID() {
		return projectID;
	}

	public void setProjectID(Integer projectID) {
		this.projectID = projectID;
	}

	public String getUserORadmin() {
		return userORadmin;
	}

	public void setUserORadmin(String userORadmin) {
		this.userORadmin = userORadmin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public boolean isPermissions() {
		return permissions;
	}

	public void setPermissions(boolean permissions) {
		this.permissions = permissions;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	/**
	 * True exactly when accessLevel is 7; any other value, including the default 0, gives false,
	 * whatever userRole or userORadmin hold.
	 */
	public boolean isAdminRole(){
		boolean result=false;
		if(this.accessLevel==7)
			result=true;
		return result;
		
	}
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
	public int getAccessLevel() {
		return accessLevel;
	}

	public boolean isVersionFree() {
		return versionFree;
	}

	public void setVersionFree(boolean versionFree) {
		this.versionFree = versionFree;
	}
	
}
