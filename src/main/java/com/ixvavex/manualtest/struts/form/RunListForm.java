/*
 * Struts form for the run list page that keeps page values in one HashMap. Writing the same key
 * twice keeps only the last value.
 */
package com.ixvavex.manualtest.struts.form;

import java.util.HashMap;

import org.apache.struts.action.ActionForm;

/**
 * 运行列表ActionForm类
 */
public class RunListForm extends ActionForm {

	/*页面传过来的内容存放在map中*/

	private HashMap mapValues = new HashMap();

	/**
	 * 取指定属性
	 */
	public Object getMap(String key) {
		return mapValues.get(key);
	}

	/**
	 * 设置指定属性
	 */
	public void setMap(String key, Object obj) {
		mapValues.put(key, obj);
	}

	/**
	 * 取所有属性
	 */
	public HashMap getMapList() {
		return mapValues;
	}

}
