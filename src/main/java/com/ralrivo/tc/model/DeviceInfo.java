package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. size is a primitive int that defaults to 0, the String fields default to
 * null, and nothing checks them.
 */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String desc;
	private String name2;
	private int size;
	private String tag2;
	private String type;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getTag2() {
		return tag2;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
