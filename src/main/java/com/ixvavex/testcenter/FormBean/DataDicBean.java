/*
 * Carries a single data dictionary name, stored and returned unchanged, and null until set.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 数据字典实现bean
 *
 */ 
public class DataDicBean {
	private String dictName;//数据字典名称
	
	public String getDictName() {
		return dictName;
	}
	public void setDictName(String dictName) {
		this.dictName = dictName;
	}
}
