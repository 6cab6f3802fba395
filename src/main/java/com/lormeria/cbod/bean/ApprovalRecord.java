/*
 * Holds one actor's decision on a subject. Status starts as PENDING with a waiting message, and
 * decide() records a new status and message together. It prints a console line only when the new
 * status is ALLOWED or REJECTED. Owner, comment, reason and title are free fields with plain
 * accessors. Comment, reason and owner start as empty strings, while title starts as null.
 */
package com.lormeria.cbod.bean;

public class ApprovalRecord {
    /**
     * These are the status codes stored by decide(). The int field accepts any value, but only
     * ALLOWED and REJECTED produce a console line.
     */
    public static final int PENDING = 0;
    public static final int REJECTED = 1;
    public static final int ALLOWED = 2;

    private String subject;
    private String title;

    private String actor;
    private int status = PENDING;
    private String message = "Waiting to process";
    private String comment = "";
    private String reason = "";
    private String owner = "";
    
    public String getOwner()
    {
    	return owner;
    }
    
    public void setOwner(String owner)
    {
    	this.owner = owner;
    }

    public ApprovalRecord(String subject, String actor) {
        this.subject = subject;
        this.actor = actor;
    }

    public String getActor() {
        return this.actor;
    }

    public void setActor(String actor){
    	this.actor = actor;
    }
    
    public int getStatus() {
        return this.status;
    }

    /**
     * Any other value, PENDING included, is stored silently. The message is replaced even when it
     * is null.
     */
    public void decide(int status, String message) {
    	if (status == ALLOWED) {
            System.out.println(actor + " allow " + subject);
        }
        else if (status == REJECTED) {
            System.out.println(actor + " reject " + subject);
        }
        this.status = status;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
    public String getSubject()
    {
    	return this.subject;
    }
    public void setSubject(String subject)
    {
    	this.subject = subject;
    }

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @param reason the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
