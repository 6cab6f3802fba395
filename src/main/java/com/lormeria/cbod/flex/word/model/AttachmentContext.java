package com.lormeria.cbod.flex.word.model;

/**
 * Progress of a Word requirement import. The action keeps it in the session as "progress";
 * the converter and the import update it while they run, and the progress call returns it as JSON.
 */
public class AttachmentContext {

	/**
	 * Every field starts as an empty string or zero rather than null, so a progress call made
	 * before the import sets them still returns plain values.
	 */
	private String status = "";
	private String statusText = "";
	private Integer progress = 0;
	private Integer total = 0;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
