/*
 * Pairs a user id with one printPref string in a serializable bean; the two-argument constructor
 * sets both, while the no-argument one leaves them at 0 and null.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class UserPrintPrefTable implements Serializable {

	private int userId;
	private String printPref;

	public UserPrintPrefTable() {
	}

	public UserPrintPrefTable(int userId, String printPref) {
		this.userId = userId;
		this.printPref = printPref;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPrintPref() {
		return this.printPref;
	}

	public void setPrintPref(String printPref) {
		this.printPref = printPref;
	}

}
