package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. Setters store values unchecked, and no field depends on another.
 */
public class ReportRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String category;
	private String group;
	/**
	 * id, sequence and version are primitives. Each reads 0 when never set and cannot signal
	 * absence the way the String fields can with null.
	 */
	private int id;
	private String label;
	private String name;
	private String owner;
	private String remark;
	private int sequence;
	private String tag;
	private String type;
	private int version;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
