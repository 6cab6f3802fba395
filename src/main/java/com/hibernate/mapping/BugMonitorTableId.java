package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Key of BugMonitorTable.
 */
public class BugMonitorTableId implements Serializable {

	private int userId;
	private int bugId;

	public BugMonitorTableId() {
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	/**
	 * Equal when both userId and bugId match; hashCode() must use the same two fields.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof BugMonitorTableId))
			return false;
		BugMonitorTableId o = (BugMonitorTableId) other;
		return (this.userId == o.userId) && (this.bugId == o.bugId);
	}

	public int hashCode() {
		// Example: userId 2, bugId 5 gives 17*37+2 = 631, then 631*37+5 = 23352. Overflow simply
		// wraps.
		int result = 17;
		result = 37 * result + userId;
		result = 37 * result + bugId;
		return result;
	}
}
