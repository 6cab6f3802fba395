package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A user account of user_table; project_user_list holds the projects the user belongs to (project_user_list_table).
 */
public class UserTable implements Serializable {

	/**
	 * Integer, so a user not yet saved has a null id. Compare ids with equals, not ==.
	 */
	private Integer id;
	private String username;
	private String realname;
	private String password;
	private String email;
	private String phone;
	private String mobile;
	private Date dateCreated;
	private Date lastVisit;
	private Short enabled;
	/**
	 * The trailing underscore is needed because protected is a Java keyword. The bean property is
	 * protected_.
	 */
	private Short protected_;
	/**
	 * accessLevel and accessLevelValue are separate fields; setting one leaves the other as it
	 * was.
	 */
	private Short accessLevel;
	private int loginCount;
	/**
	 * These counters are shorts, so the highest value is 32767, and (short) (32767 + 1) is -32768.
	 * A long run of reset requests or failed logins would wrap negative.
	 */
	private short lostPasswordRequestCount;
	private short failedLoginCount;
	/**
	 * Integer, so it may be null. Unboxing it into an int then throws NullPointerException.
	 */
	private Integer currentProjectId;
	private String accessLevelValue;
	private int defaultPM;
	/**
	 * defaultPM and isBookMail are ints, not booleans, so callers compare them against numbers.
	 */
	private int isBookMail;
	private int projectRole;
	/**
	 * Starts as an empty HashSet, so a new user's list is empty rather than null. The Set is raw,
	 * so its elements come back as unchecked Objects.
	 */
	private Set project_user_list = new HashSet();

	public UserTable() {
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return this.realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Date getDateCreated() {
		return this.dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getLastVisit() {
		return this.lastVisit;
	}

	public void setLastVisit(Date lastVisit) {
		this.lastVisit = lastVisit;
	}

	public Short getEnabled() {
		return this.enabled;
	}

	public void setEnabled(Short enabled) {
		this.enabled = enabled;
	}

	public Short getProtected_() {
		return this.protected_;
	}

	public void setProtected_(Short protected_) {
		this.protected_ = protected_;
	}

	public Short getAccessLevel() {
		return this.accessLevel;
	}

	public void setAccessLevel(Short accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getLoginCount() {
		return this.loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public short getLostPasswordRequestCount() {
		return this.lostPasswordRequestCount;
	}

	public void setLostPasswordRequestCount(short lostPasswordRequestCount) {
		this.lostPasswordRequestCount = lostPasswordRequestCount;
	}

	public short getFailedLoginCount() {
		return this.failedLoginCount;
	}

	public void setFailedLoginCount(short failedLoginCount) {
		this.failedLoginCount = failedLoginCount;
	}

	public Integer getCurrentProjectId() {
		return this.currentProjectId;
	}

	public void setCurrentProjectId(Integer currentProjectId) {
		this.currentProjectId = currentProjectId;
	}

	public String getAccessLevelValue() {
		return this.accessLevelValue;
	}

	public void setAccessLevelValue(String accessLevelValue) {
		this.accessLevelValue = accessLevelValue;
	}

	public int getDefaultPM() {
		return this.defaultPM;
	}

	public void setDefaultPM(int defaultPM) {
		this.defaultPM = defaultPM;
	}

	public int getIsBookMail() {
		return this.isBookMail;
	}

	public void setIsBookMail(int isBookMail) {
		this.isBookMail = isBookMail;
	}

	public int getProjectRole() {
		return this.projectRole;
	}

	public void setProjectRole(int projectRole) {
		this.projectRole = projectRole;
	}

	public Set getProject_user_list() {
		return project_user_list;
	}

	/**
	 * Keeps the given set itself, not a copy. A null argument makes the getter return null.
	 */
	public void setProject_user_list(Set project_user_list) {
		this.project_user_list = project_user_list;
	}
}
