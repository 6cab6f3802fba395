/*
 * Checked exception whose message reports that the named workflow is already open and cannot be
 * opened twice; the no-argument form leaves the name null, which prints as null.
 */
package org.rennotra.engine;

public class WorkflowAlreadyOpenException extends Exception {
	/**
	 * 如果将同一个流程实例第二次激活，那么抛出此异常
	 */
	private static final long serialVersionUID = 6017925908508244473L;
	private String workflowName;
	public WorkflowAlreadyOpenException() {
	
	}
	public WorkflowAlreadyOpenException(String workflowName) {
		this.workflowName = workflowName;
	}
	@Override
	public String getMessage() {
		return "This workflow \"" + this.workflowName + "\" is already opened, it can not be opened twice.";
	}
}
