/*
 * Carries the lookup lists a bug-and-case form needs: priority, reproducibility, severity, users,
 * the category table and user profiles. Each list is filled through its setter and read back
 * unchanged through its getter; nothing here builds or checks them.
 */
package com.ixvavex.manualtest.form;

import java.util.List;

public class CaseBugForm{
	
	//优先级
	private List priority = null;
	//可重复性
	private List reproducibility = null;
	//严重性
	private List severity = null;
	//用户表
	private List userTable = null;
	//bug关联case类型的分类表
	private List category = null;
	//用户配置profile表
	private List profile = null;
	
	public List getPriority() {
		return priority;
	}
	public void setPriority(List priority) {
		this.priority = priority;
	}
	public List getReproducibility() {
		return reproducibility;
	}
	public void setReproducibility(List reproducibility) {
		this.reproducibility = reproducibility;
	}
	public List getSeverity() {
		return severity;
	}
	public void setSeverity(List severity) {
		this.severity = severity;
	}
	public List getUserTable() {
		return userTable;
	}
	public void setUserTable(List userTable) {
		this.userTable = userTable;
	}
	public List getCategory() {
		return category;
	}
	public void setCategory(List category) {
		this.category = category;
	}
	public List getProfile() {
		return profile;
	}
	public void setProfile(List profile) {
		this.profile = profile;
	}
	

}
