package com.ralrivo.tc.model;

import java.io.Serializable;

public class NoticeFileModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * fileId and noticeId are primitives and read 0 when unset.
	 */
	private int fileId;
	private String filePath;
	private String filename;
	private int noticeId;
	/**
	 * Unlike the ids above, projectId is a boxed Integer and can be null. Callers that unbox it
	 * must check first.
	 */
	private Integer projectId;

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
}
