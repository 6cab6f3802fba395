/*
 * A transition leaving one activity, aimed at the target given by the target byte and targetid. It
 * also carries plain workflowid and activityid integers beside the Activity reference. The full
 * constructor leaves transitionid and both integers null. WorkflowDAO.deleteWorkflowItems removes
 * these rows through their activity's workflow.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Acttransitionto entity.
 */

public class Acttransitionto implements Serializable {

	// Fields

	private Integer transitionid;

	private Activity activity;

	/**
	 * A Byte code, kept apart from targetid; what it selects is not decided in this class.
	 */
	private Byte target;

	private Integer targetid;
	
	/**
	 * Set only through its setter; the constructor does not fill it.
	 */
	private Integer workflowid;
	
	private Integer activityid;

	// Constructors

	/** default constructor */
	public Acttransitionto() {
	}

	/** full constructor */
	public Acttransitionto(Activity activity, Byte target,
			Integer targetid) {
		this.activity = activity;
		this.target = target;
		this.targetid = targetid;
	}

	// Property accessors

	public Integer getTransitionid() {
		return this.transitionid;
	}

	public void setTransitionid(Integer transitionid) {
		this.transitionid = transitionid;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Byte getTarget() {
		return this.target;
	}

	public void setTarget(Byte target) {
		this.target = target;
	}

	public Integer getTargetid() {
		return this.targetid;
	}

	public void setTargetid(Integer targetid) {
		this.targetid = targetid;
	}

	public Integer getWorkflowid() {
		return workflowid;
	}

	public void setWorkflowid(Integer workflowid) {
		this.workflowid = workflowid;
	}

	public Integer getActivityid() {
		return activityid;
	}

	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
	}

}
