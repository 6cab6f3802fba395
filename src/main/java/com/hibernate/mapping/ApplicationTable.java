package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A function of the application (application_table).
 */
public class ApplicationTable implements Serializable {

	/**
	 * The numbers are int, so they cannot hold null and read 0 until set; appName, appDesc and
	 * flag can be null.
	 */
	private int appNo;
	private String appName;
	private int priorityNo;
	private int appLevel;
	private int appGroupNo;
	private String appDesc;
	private String flag;
	private int belongModule;

	/**
	 * Kept public and argument-free so instances can be created by reflection when rows are
	 * loaded.
	 */
	public ApplicationTable() {
	}

	public int getAppNo() {
		return this.appNo;
	}

	public void setAppNo(int appNo) {
		this.appNo = appNo;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getPriorityNo() {
		return this.priorityNo;
	}

	public void setPriorityNo(int priorityNo) {
		this.priorityNo = priorityNo;
	}

	public int getAppLevel() {
		return this.appLevel;
	}

	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}

	public int getAppGroupNo() {
		return this.appGroupNo;
	}

	public void setAppGroupNo(int appGroupNo) {
		this.appGroupNo = appGroupNo;
	}

	public String getAppDesc() {
		return this.appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getFlag() {
		return this.flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getBelongModule() {
		return this.belongModule;
	}

	public void setBelongModule(int belongModule) {
		this.belongModule = belongModule;
	}
}
