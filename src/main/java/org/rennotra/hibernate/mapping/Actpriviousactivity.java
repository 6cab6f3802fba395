/*
 * Links two activities, a source and a target, keyed by the composite ActpriviousactivityId. The
 * link is held both as Activity objects and as plain integer ids. The full constructor sets the
 * key and both Activity objects but not the integer fields. WorkflowDAO.deleteWorkflowItems
 * deletes these rows when either side belongs to the workflow.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Actpriviousactivity entity.
 */

public class Actpriviousactivity implements Serializable {

	// Fields

	private ActpriviousactivityId id;

	private Activity srcactivity;

	private Activity taractivity;
	
	/**
	 * Filled only through setSrcactivityid, separately from srcactivity.
	 */
	private Integer srcactivityid;
	
	private Integer taractivityid;

	// Constructors

	/** default constructor */
	public Actpriviousactivity() {
	}

	/** full constructor */
	public Actpriviousactivity(ActpriviousactivityId id, Activity srcactivity,	Activity taractivity) {
		this.id = id;
		this.srcactivity = srcactivity;
		this.taractivity = taractivity;
	}

	// Property accessors

	public ActpriviousactivityId getId() {
		return this.id;
	}

	public void setId(ActpriviousactivityId id) {
		this.id = id;
	}

	public Activity getSrcactivity() {
		return this.srcactivity;
	}

	public void setSrcactivity(Activity srcactivity) {
		this.srcactivity = srcactivity;
	}

	public Activity getTaractivity() {
		return this.taractivity;
	}

	public void setTaractivity(Activity taractivity) {
		this.taractivity = taractivity;
	}

	public Integer getSrcactivityid() {
		return srcactivityid;
	}

	public void setSrcactivityid(Integer srcactivityid) {
		this.srcactivityid = srcactivityid;
	}

	public Integer getTaractivityid() {
		return taractivityid;
	}

	public void setTaractivityid(Integer taractivityid) {
		this.taractivityid = taractivityid;
	}
	
}
