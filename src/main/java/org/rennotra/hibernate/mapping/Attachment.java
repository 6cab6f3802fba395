/*
 * An attachment owned by one activity, referenced both as an Activity and as an activityid
 * integer. Constructors fill only the id and the Activity. WorkflowDAO.deleteWorkflowItems removes
 * attachments whose activity belongs to the deleted workflow.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Attachment entity.
 */

public class Attachment implements Serializable {

	// Fields

	private Integer attachmentid;

	private Activity activity;
	
	/**
	 * Filled only by its setter; nothing here keeps it in step with activity.
	 */
	private Integer activityid;

	// Constructors

	/** default constructor */
	public Attachment() {
	}

	/** minimal constructor */
	public Attachment(Integer attachmentid) {
		this.attachmentid = attachmentid;
	}

	/** full constructor */
	public Attachment(Integer attachmentid, Activity activity) {
		this.attachmentid = attachmentid;
		this.activity = activity;
	}

	// Property accessors

	public Integer getAttachmentid() {
		return this.attachmentid;
	}

	public void setAttachmentid(Integer attachmentid) {
		this.attachmentid = attachmentid;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Integer getActivityid() {
		return activityid;
	}

	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
	}

}
