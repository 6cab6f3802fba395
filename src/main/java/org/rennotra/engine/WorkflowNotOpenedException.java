/*
 * Checked exception whose message reports that the workflow holding an activity is not opened,
 * quoting the workflow name given to the constructor or an empty name by default.
 */
package org.rennotra.engine;

public class WorkflowNotOpenedException extends Exception {
	/**
	 * 这个异常的作用是，再流程没有被激活时，抛出的异常
	 */
	private static final long serialVersionUID = 5547614964671274832L;
	
	private String workflowName = "";

	public WorkflowNotOpenedException() {
	
	}
	public WorkflowNotOpenedException(String workflowName) {
		this.workflowName = workflowName;
	}
	@Override
	public String getMessage() {
		return "The workflow \""+this.workflowName+"\" which include this activity is not opened.";
	}

}
