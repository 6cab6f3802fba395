/*
 * Serializable base supplying the name field that every report type reads and prints.
 */
package com.ixvavex.report.model;

import java.io.Serializable;

/**
 * 报告项的基类，定义了各个类共有的属性或字段
 *
 */
public abstract class ReportItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
