package com.ralrivo.tc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer count;
	/**
	 * Starts as an empty list, so addItem works on a new instance. After setItems(null), addItem
	 * throws NullPointerException.
	 */
	private List<ColumnDef> items = new ArrayList<>();
	private String kind;
	private String name;
	private Integer version;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	/**
	 * Returns the held list itself, so changes a caller makes show up here.
	 */
	public List<ColumnDef> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list rather than a copy, so later changes on either side are shared.
	 */
	public void setItems(List<ColumnDef> items) {
		this.items = items;
	}

	public void addItem(ColumnDef item) {
		items.add(item);
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
