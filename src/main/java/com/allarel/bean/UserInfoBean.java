package com.allarel.bean;

/**
 * Returned by IUserDao.findUser in LoginAction.login. That method stores it in the session as
 * "userBean" and copies its fields into separate attributes.
 */
public class UserInfoBean {
	String userName;
	String project;
	String passWd;
	String email;
	String phone;
	String mobile;
	/**
	 * jbtsPri and tcPri are nullable Integer; unboxing either to int throws NullPointerException
	 * when it is null.
	 */
	Integer jbtsPri;
	Integer tcPri;
	
	Integer currProjectId;
	
	/**
	 * note is the only private field. LoginAction.login sets it to the project chosen on the login
	 * form.
	 */
	private String note;
	
	public Integer getCurrProjectId() {
		return currProjectId;
	}
	public void setCurrProjectId(Integer currProjectId) {
		this.currProjectId = currProjectId;
	}
	/**
	 * get the user name value
	 * @return
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * set the user name to u
	 * @param u
	 */
	public void setUserName(String u) {
		this.userName = u;
	}
	
	
	/**
	 * get the project value
	 * @return
	 */
	public String getProject() {
		return project;
	}
	/**
	 * set the project name to p
	 * @param p
	 */
	public void setProject(String p) {
		project = p;
	}
	/**
	 * get the passwd value
	 * @return
	 */
	public String getPassWd() {
		return passWd;
	}
	/**
	 * set the passwd to p
	 * @param p
	 */
	public void setPassWd(String p) {
		passWd = p;
	}
	/**
	 * get the email address
	 * @return
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * set the email
	 * @param e
	 */
	public void setEmail(String e) {
		email = e;
	}
	/**
	 * get the phone number
	 * @return
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * set the phone
	 * @param p
	 */
	public void setPhone(String p) {
		phone = p;
	}
	/**
	 * get the mobile number
	 * @return
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * set the mobile number to m
	 * @param m
	 */
	public void setMobile(String m) {
		mobile = m;	
	}
	
	public Integer getJbtsPri(){
		return jbtsPri;
	}
	public void setJbtsPri(Integer p){
		jbtsPri=p;
	}
	public Integer getTcPri(){
		return tcPri;
	}
	public void setTcPri(Integer p){
		tcPri=p;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
}
