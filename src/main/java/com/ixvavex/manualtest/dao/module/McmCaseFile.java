package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

/**
 * 手工测试用例附件表 mcm_case_file
 */
public class McmCaseFile implements Serializable {

	/**
	 * The fixed serialVersionUID stays the same when fields change, so old serialized copies still
	 * load and any new fields get default values.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * fileStr keeps the name as uploaded and serverStr the name used on the server. They are
	 * separate fields and may differ.
	 */
	private Integer fileId;
	private String caseId;
	private String fileStr;	// 原文件名
	private String serverStr;	// 服务器上的文件名

	public Integer getFileId() {
		return fileId;
	}

	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getFileStr() {
		return fileStr;
	}

	public void setFileStr(String fileStr) {
		this.fileStr = fileStr;
	}

	public String getServerStr() {
		return serverStr;
	}

	public void setServerStr(String serverStr) {
		this.serverStr = serverStr;
	}
}
