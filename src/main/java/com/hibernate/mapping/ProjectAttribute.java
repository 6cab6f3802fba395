package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A project attribute (porject_attribute); column_seq and orderId come from project_attribute_relation.
 */
public class ProjectAttribute implements Serializable {

	private int id;
	private String name;
	private int type;
	private String defaultValue;
	private String description;
	/**
	 * column_seq and orderId belong to the attribute's link to a project, not to the attribute
	 * itself. The same attribute may carry different values of them per project.
	 */
	private int column_seq;
	private int index;
	private int orderId;
	/**
	 * value is separate from defaultValue. An unset value stays null here and never falls back to
	 * the default.
	 */
	private String value;

	public ProjectAttribute() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getColumn_seq() {
		return this.column_seq;
	}

	public void setColumn_seq(int column_seq) {
		this.column_seq = column_seq;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOrderId() {
		return this.orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
