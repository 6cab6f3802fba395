package com.ixvavex.report.detail;

import com.ixvavex.report.model.ReportItem;

/**
 * One flattened row of the step log: name, status, details and time, all kept as strings.
 */
public class StepRecord extends ReportItem {

	private static final long serialVersionUID = 1L;
	
	private String status;
	private String details;
	private String time;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		// Details text with every "&quot;" turned into a single quote; a null argument throws
		// NullPointerException here.
		this.details = details.replaceAll("&quot;", "'");
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
