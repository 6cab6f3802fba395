/*
 * Links an activity to a status it may move to, keyed by NextstatusId.
 * WorkflowDAO.getALLNextstatusMap reads these rows into per-activity status sets, and
 * deleteWorkflowItems removes them from both the activity side and the status side.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Nextstatus entity.
 */
public class Nextstatus implements Serializable {

	// Fields

	private NextstatusId id;

	private Activity activity;

	/**
	 * The status reachable from activity.
	 */
	private Status status;

	// Constructors

	/** default constructor */
	public Nextstatus() {
	}

	/** full constructor */
	public Nextstatus(NextstatusId id, Activity activity, Status status) {
		this.id = id;
		this.activity = activity;
		this.status = status;
	}

	// Property accessors

	public NextstatusId getId() {
		return this.id;
	}

	public void setId(NextstatusId id) {
		this.id = id;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Status getStatus() {
		return this.status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

  
}
