package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * All fields are independent strings or boxed numbers that default to null. Nothing here checks
 * sortOrder, sortField or cursor, so any value set is kept as given.
 */
public class PageQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String creator;
	private String cursor;
	private String filter;
	private String groupName;
	private String keyword;
	/**
	 * pageNo and total are boxed Integers, so null is distinct from 0. Unboxing them without a
	 * check throws NullPointerException.
	 */
	private Integer pageNo;
	private String planRunName;
	private String runId;
	private String runName;
	private String sortField;
	private String sortOrder;
	private Integer total;

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public String getPlanRunName() {
		return planRunName;
	}

	public void setPlanRunName(String planRunName) {
		this.planRunName = planRunName;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
