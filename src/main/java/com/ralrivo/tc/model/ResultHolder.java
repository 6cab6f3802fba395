package com.ralrivo.tc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String caption;
	/**
	 * flagCount, pageSize and startIndex are boxed and may be null. levelCount and rowIndex are
	 * primitives and read 0 when unset.
	 */
	private Integer flagCount;
	/**
	 * Raw List, so any element type is accepted and callers must cast on read. It starts empty
	 * rather than null.
	 */
	private List items = new ArrayList();
	private String label2;
	private int levelCount;
	private String nameFilter;
	private Integer pageSize;
	private int rowIndex;
	private Integer startIndex;
	private String tagFilter;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Integer getFlagCount() {
		return flagCount;
	}

	public void setFlagCount(Integer flagCount) {
		this.flagCount = flagCount;
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List getItems() {
		return items;
	}

	/**
	 * Stores the given reference, so passing null makes getItems return null.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	public String getLabel2() {
		return label2;
	}

	public void setLabel2(String label2) {
		this.label2 = label2;
	}

	public int getLevelCount() {
		return levelCount;
	}

	public void setLevelCount(int levelCount) {
		this.levelCount = levelCount;
	}

	public String getNameFilter() {
		return nameFilter;
	}

	public void setNameFilter(String nameFilter) {
		this.nameFilter = nameFilter;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public String getTagFilter() {
		return tagFilter;
	}

	public void setTagFilter(String tagFilter) {
		this.tagFilter = tagFilter;
	}
}
