package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * No setter checks its argument.
 */
public class SortRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String kind;
	/**
	 * priority is a boxed Integer and may be null. Unboxing it, for example in a comparison,
	 * throws NullPointerException if it was never set.
	 */
	private Integer priority;
	private String reason;
	private String source;
	private String subject;
	private String target;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
