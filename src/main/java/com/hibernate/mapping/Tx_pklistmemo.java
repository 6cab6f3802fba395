/*
 * Holds one entry keyed by pkid, with projectId, plname, an int index and value, and desc and
 * display strings; the implicit constructor leaves the ints at 0 and the strings null.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class Tx_pklistmemo  implements Serializable{
	private int pkid;
	private int projectId;
	private String plname;
	private int index;
	private int value;
	private String desc;
	private String display;
	
	public int getPkid() {
		return pkid;
	}
	public void setPkid(int pkid) {
		this.pkid = pkid;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public String getPlname() {
		return plname;
	}
	public void setPlname(String plname) {
		this.plname = plname;
	}
	/**
	 * index and value are independent ints; nothing here keeps index unique or ordered within a
	 * plname.
	 */
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	 
	 
 
}
