/*
 * Serializable bean for a workflow, grouping a key, a name, a templateId and four raw Sets of
 * statuses, app data, activities and routes. The sets start empty, so their getters return
 * non-null after the no-arg or one-arg constructor.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Workflow implements Serializable {

	private Integer workflowId;
	private String name;
	private Set statuses = new HashSet(0);
	private Set appDatas = new HashSet(0);
	private Set activities = new HashSet(0);
	private Set routes = new HashSet(0);
	private Integer templateId;

	public Workflow() {
	}

	public Workflow(Integer workflowId) {
		this.workflowId = workflowId;
	}

	/**
	 * Arguments arrive in a different order from the fields, with templeteId third. Each set is
	 * stored by reference without copying, so a null argument leaves that getter returning null.
	 */
	public Workflow(Integer workflowId, String name, Integer templeteId, Set statuses,
			Set appdatas, Set activities, Set routes) {
		this.workflowId = workflowId;
		this.name = name;
		this.statuses = statuses;
		this.appDatas = appdatas;
		this.activities = activities;
		this.routes = routes;
		this.templateId = templeteId;
	}

	public Integer getWorkflowid() {
		return this.workflowId;
	}

	public void setWorkflowid(Integer workflowId) {
		this.workflowId = workflowId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set getStatuses() {
		return this.statuses;
	}

	public void setStatuses(Set statuses) {
		this.statuses = statuses;
	}

	public Set getAppdatas() {
		return this.appDatas;
	}

	public void setAppdatas(Set appdatas) {
		this.appDatas = appdatas;
	}

	public Set getActivities() {
		return this.activities;
	}

	public void setActivities(Set activities) {
		this.activities = activities;
	}

	public Set getRoutes() {
		return this.routes;
	}

	public void setRoutes(Set routes) {
		this.routes = routes;
	}

	/**
	 * Reads the templateId field despite the accessor spelling.
	 */
	public Integer getTempleteid() {
		return templateId;
	}

	public void setTempleteid(Integer templeteId) {
		this.templateId = templeteId;
	}

}
