package org.rennotra.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A holder for a map of workflows.
 */
public class Workflows {
	
	private Map workflows = null;
	
	/**
	 * Starts with an empty map; the other constructor keeps the map it is given.
	 */
	public Workflows(){
		workflows = new HashMap();
	}
	
	public Workflows(Map workflows){
		this.workflows = workflows;
	}

	/**
	 * @return Returns the workflows.
	 */
	public Map getWorkflows() {
		return workflows;
	}

	/**
	 * @param workflows The workflows to set.
	 */
	public void setWorkflows(Map workflows) {
		this.workflows = workflows;
	}
}
