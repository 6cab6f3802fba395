package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A user watching a bug (bug_monitor_table).
 */
public class BugMonitorTable implements Serializable {

	/**
	 * The user and bug pair lives in BugMonitorTableId; this class has no other columns.
	 */
	private BugMonitorTableId id;

	public BugMonitorTable() {
	}

	public BugMonitorTableId getId() {
		return this.id;
	}

	public void setId(BugMonitorTableId id) {
		this.id = id;
	}
}
