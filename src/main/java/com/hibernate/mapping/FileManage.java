package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

/**
 * A file attached to a requirement, case or other module (file_manage).
 */
public class FileManage implements Serializable {

	/**
	 * A primitive int, so a record not yet saved reads 0 rather than null.
	 */
	private int id;
	private int projectId;
	/**
	 * moduleType says which kind of record moduleId points at; the two only identify the owner
	 * together, so they must be changed as a pair.
	 */
	private int moduleType;
	private int moduleId;
	private String fileName;
	private String savePath;
	private int fileType;
	/**
	 * The size is text: it is stored as given, and it must be parsed before it can be summed or
	 * compared as a number.
	 */
	private String size;
	private String createUser;
	/**
	 * createDate and lastModified are Dates, unlike the text dates of other mapped classes here.
	 */
	private Date createDate;
	private Date lastModified;
	private String fileSource;
	private String remark;

	public FileManage() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getModuleType() {
		return this.moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public int getModuleId() {
		return this.moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSavePath() {
		return this.savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getFileType() {
		return this.fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getSize() {
		return this.size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCreateUser() {
		return this.createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String getFileSource() {
		return this.fileSource;
	}

	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
