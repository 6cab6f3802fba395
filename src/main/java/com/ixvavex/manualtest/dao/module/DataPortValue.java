package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

/**
 * 数据端口值
 */
public class DataPortValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An Integer, so it is null until set. Compare with equals, because == only matches cached
	 * small values.
	 */
	private Integer columnSeq;
	private String value;

	public Integer getColumnSeq() {
		return columnSeq;
	}

	public void setColumnSeq(Integer columnSeq) {
		this.columnSeq = columnSeq;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
