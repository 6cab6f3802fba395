/*
 * An appdata row tied to a workflow, held as a Workflow reference and as a workflowid integer,
 * with an optional activityid. Constructors set only the id and the Workflow.
 * WorkflowDAO.deleteWorkflowItems deletes these rows by workflowid before deleting the workflow.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Appdata implements Serializable {

	private Integer appdataid;

	private Workflow workflow;
	
	/**
	 * Left null by every constructor.
	 */
	private Integer activityid;
	
	private Integer workflowid;
	
	public Appdata(){
		
	}

	public Appdata(Integer appdataid){
		this.appdataid = appdataid;
	}
	
	public Appdata(Integer appdataid, Workflow workflow){
		this.appdataid = appdataid;
		this.workflow = workflow;
	}

	public Integer getAppdataid() {
		return appdataid;
	}

	public void setAppdataid(Integer appdataid) {
		this.appdataid = appdataid;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public Integer getActivityid() {
		return activityid;
	}

	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
	}

	public Integer getWorkflowid() {
		return workflowid;
	}

	public void setWorkflowid(Integer workflowid) {
		this.workflowid = workflowid;
	}
	
}
