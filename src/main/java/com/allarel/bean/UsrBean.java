/*
 * Carries one signed-in user's account data: id, name, password, contact numbers, two access
 * values, and the current project both as a number and as text. LoginAction fills it from the user
 * table and keeps it in the session under userBean. CurrentProjectAction updates its current
 * project id there.
 */
package com.allarel.bean;

import java.sql.Timestamp;

public class UsrBean {

	    /**
	     * Primitive, so an unset id reads as 0, while the Integer fields read as null.
	     */
	    private  int id;
	    private  String userName;
	    private  String passWd;
	    private String email;
	    private String phone;
	    private String mobile;
	    private Integer jbtsPri;
	    private Integer tcPri;
	    private Integer currProjectId;
	    /**
	     * Holds the current project id as text; LoginAction sets "-1" when the user has no current
	     * project.
	     */
	    private String project;
	    private Timestamp lastAccessTime;
	    
	    
		public Integer getCurrProjectId() {
			return currProjectId;
		}
		public void setCurrProjectId(Integer currProjectId) {
			this.currProjectId = currProjectId;
		}
		public Timestamp getLastAccessTime() {
			return lastAccessTime;
		}
		public void setLastAccessTime(Timestamp lastAccessTime) {
			this.lastAccessTime = lastAccessTime;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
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
		public Integer getTcPri() {
			return tcPri;
		}
		public void setTcPri(Integer tcPri) {
			this.tcPri = tcPri;
		}
		public String getProject() {
			return project;
		}
		public void setProject(String project) {
			this.project = project;
		}
	    
}
