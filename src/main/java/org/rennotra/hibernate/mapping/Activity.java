/*
 * An activity entity with scalar columns, a Workflow reference and sets of related rows:
 * transitions, histories, next statuses, previous-activity links in both directions, route links
 * and attachments. Every set starts as an empty HashSet, so a new Activity has no null collections
 * until a setter or the full constructor assigns null. The workflow is held twice, as the Workflow
 * object and as the workflowid integer.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity entity.
 */

public class Activity implements Serializable {

	// Fields

	private Integer activityid;
	
	/**
	 * A second integer identifier next to activityid. WorkflowDAO.getALLNextstatusMap keys its map
	 * by this column, while its joins match on activityid.
	 */
	private Integer id;

	private Workflow workflow;
	
	/**
	 * Kept separately from workflow; no constructor sets it.
	 */
	private Integer workflowid;

	private String name;

	private Integer status;;

	private Integer userref;
	
	private Byte userreftype;
	
	/**
	 * Byte flag, null until set.
	 */
	private Byte ispassed;

	/**
	 * Each set is raw-typed, so nothing checks what elements go in.
	 */
	private Set acttransitiontos = new HashSet(0);

	private Set histories = new HashSet(0);

	private Set nextstatuses = new HashSet(0);

	/**
	 * Holds links where this activity is the source; acttarpriviousactivities holds links where it
	 * is the target.
	 */
	private Set actsrcpriviousactivities = new HashSet(0);

	private Set acttarpriviousactivities = new HashSet(0);

	private Set rtpriviousactivities = new HashSet(0);
	
	private Set attachments = new HashSet(0);

	// Constructors

	/** default constructor */
	public Activity() {
	}	

	/** minimal constructor */
	public Activity(Integer activityid) {
		this.activityid = activityid;
	}

	/** full constructor */
	public Activity(Integer activityid, Integer id, Workflow workflow,
			String name, Integer status, Integer ur, Byte userreftype, Byte ispassed, Set acttransitiontos,
			Set histories, Set nextstatuses, Set actsrcpriviousactivities,
			Set acttarpriviousactivities, Set rtpriviousactivities, Set attachments) {
		this.activityid = activityid;
		this.id = id;
		this.workflow = workflow;
		this.name = name;
		this.status = status;
		// The parameter ur is stored in userref.
		this.userref = ur;
		this.userreftype = userreftype;
		this.ispassed = ispassed;
		this.acttransitiontos = acttransitiontos;
		this.histories = histories;
		this.nextstatuses = nextstatuses;
		this.actsrcpriviousactivities = actsrcpriviousactivities;
		this.acttarpriviousactivities = acttarpriviousactivities;
		this.rtpriviousactivities = rtpriviousactivities;
		this.attachments = attachments;
	}

	// Property accessors

	public Integer getActivityid() {
		return this.activityid;
	}

	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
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

	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUserref() {
		return this.userref;
	}

	public void setUserref(Integer ur) {
		this.userref = ur;
	}

	public Byte getUserreftype() {
		return this.userreftype;
	}

	public void setUserreftype(Byte userreftype) {
		this.userreftype = userreftype;
	}
	
	public Byte getIspassed() {
		return this.ispassed;
	}

	public void setIspassed(Byte ispassed) {
		this.ispassed = ispassed;
	}

	public Set getActtransitiontos() {
		return this.acttransitiontos;
	}

	public void setActtransitiontos(Set acttransitiontos) {
		this.acttransitiontos = acttransitiontos;
	}

	public Set getHistories() {
		return this.histories;
	}

	public void setHistories(Set histories) {
		this.histories = histories;
	}

	public Set getNextstatuses() {
		return this.nextstatuses;
	}

	public void setNextstatuses(Set nextstatuses) {
		this.nextstatuses = nextstatuses;
	}

	public Set getActsrcpriviousactivities() {
		return this.actsrcpriviousactivities;
	}

	public void setActsrcpriviousactivities(Set actpriviousactivities) {
		this.actsrcpriviousactivities = actpriviousactivities;
	}

	public Set getActtarpriviousactivities() {
		return acttarpriviousactivities;
	}

	public void setActtarpriviousactivities(Set acttarpriviousactivities) {
		this.acttarpriviousactivities = acttarpriviousactivities;
	}

	public Set getRtpriviousactivities() {
		return this.rtpriviousactivities;
	}

	public void setRtpriviousactivities(Set rtpriviousactivities) {
		this.rtpriviousactivities = rtpriviousactivities;
	}

	public Set getAttachments() {
		return attachments;
	}

	public void setAttachments(Set attachments) {
		this.attachments = attachments;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getWorkflowid() {
		return workflowid;
	}

	public void setWorkflowid(Integer workflowid) {
		this.workflowid = workflowid;
	}

}
