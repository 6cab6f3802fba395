/*
 * Serializable bean for a route: its key, a second integer id, a Workflow reference, a separate
 * workflowId value, a name, and two raw Sets of related objects. Nothing ties workflow to
 * workflowId; each changes only through its own setter or constructor argument.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Route implements Serializable {

	private Integer routeId;
	private Integer id;
	private Workflow workflow;
	private String name;
	private Integer workflowId;
	/**
	 * Both sets start empty for the no-arg and one-arg constructors, so their getters return
	 * non-null until replaced.
	 */
	private Set transitionTos = new HashSet(0);
	private Set previousActivities = new HashSet(0);

	/**
	 * Stores both sets by reference, so later changes to the caller's sets show through this
	 * object. workflowId is not among the arguments and stays null.
	 */
	public Route(Integer routeId, Integer id, Workflow workflow, String name,
			Set transitionTos, Set previousActivities) {
		super();
		this.routeId = routeId;
		this.id = id;
		this.workflow = workflow;
		this.name = name;
		this.transitionTos = transitionTos;
		this.previousActivities = previousActivities;
	}

	public Route() {
	}

	public Route(Integer routeId) {
		this.routeId = routeId;
	}

	public Integer getRouteid() {
		return this.routeId;
	}

	public void setRouteid(Integer routeId) {
		this.routeId = routeId;
	}

	public Workflow getWorkflow() {
		return this.workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set getRttransitiontos() {
		return this.transitionTos;
	}

	public void setRttransitiontos(Set transitionTos) {
		this.transitionTos = transitionTos;
	}

	public Set getRtpriviousactivities() {
		return this.previousActivities;
	}

	public void setRtpriviousactivities(Set previousActivities) {
		this.previousActivities = previousActivities;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(Integer workflowId) {
		this.workflowId = workflowId;
	}

}
