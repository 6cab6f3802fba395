/*
 * A history record belonging to one activity. WorkflowDAO.deleteWorkflowItems removes these
 * through their activity's workflow before the activity rows.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * History entity.
 */
public class History implements Serializable {

	// Fields
	private Integer historyid;
	/**
	 * Set by the full constructor or setter; the minimal constructor leaves it null.
	 */
	private Activity activity;

	// Constructors

	/** default constructor */
	public History() {
	}

	/** minimal constructor */
	public History(Integer historyid) {
		this.historyid = historyid;
	}

	/** full constructor */
	public History(Integer historyid, Activity activity) {
		this.historyid = historyid;
		this.activity = activity;
	}

	public Integer getHistoryid() {
		return historyid;
	}

	public void setHistoryid(Integer historyid) {
		this.historyid = historyid;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
  
}
