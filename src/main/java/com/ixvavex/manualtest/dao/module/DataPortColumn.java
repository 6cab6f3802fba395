package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

/**
 * 数据端口列
 */
public class DataPortColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnName;
	/**
	 * An Integer, so it is null until set. Compare with equals, because == only matches cached
	 * small values.
	 */
	private Integer columnSeq;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Integer getColumnSeq() {
		return columnSeq;
	}

	public void setColumnSeq(Integer columnSeq) {
		this.columnSeq = columnSeq;
	}
}
