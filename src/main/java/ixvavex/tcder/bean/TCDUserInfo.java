/*
 * Holds a user's numeric id, name and password as plain mutable fields with getters and setters
 * and no checks.
 */
package ixvavex.tcder.bean;

public class TCDUserInfo {
	
	private int userId;
	private String userName;
	private String password;
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	

}
