package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A file attached to a bug (bug_file_table); bugId 0 while the bug is not saved yet.
 */
public class BugFileTable implements Serializable {

	private int id;
	private int bugId;
	private String title;
	private String description;
	private String diskfile;
	private String filename;
	private String folder;
	/**
	 * long, so sizes beyond the int range fit.
	 */
	private long filesize;
	private String fileType;
	/**
	 * The whole file is kept in memory in this array.
	 */
	private byte[] content;
	/**
	 * Text in yyyy-MM-dd HH:mm:ss, as produced by UploadBugFile.getFormatDate.
	 */
	private String dateAdded;

	public BugFileTable() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiskfile() {
		return this.diskfile;
	}

	public void setDiskfile(String diskfile) {
		this.diskfile = diskfile;
	}

	public String getFilename() {
		return this.filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFolder() {
		return this.folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public long getFilesize() {
		return this.filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getFileType() {
		return this.fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public byte[] getContent() {
		// Returns the stored array itself, not a copy; changing it changes this row's content.
		return this.content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getDateAdded() {
		return this.dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}
}
