/*
 * Struts form for bug submission that stores all page values in one HashMap. Together, getMap and
 * setMap form a mapped property, so a field named map(key) is stored under key.
 */
package com.ixvavex.manualtest.struts.form;

import java.util.HashMap;

import org.apache.struts.action.ActionForm;

/**
 * 案例BUG提交ActionForm类
 */
public class BugSubmitForm extends ActionForm{

	/*页面传过来的内容存放在map中*/
	
	private HashMap mapValues=new HashMap();
	
	/**
	 * 取指定属性
	 */
	public Object getMap(String key)
	{
		return mapValues.get(key);
	}
	/**
	 * 设置指定属性
	 * @param key
	 * @param obj
	 */
	public void setMap(String key,Object obj)
	{
		mapValues.put(key,obj);
	}
	/**
	 * 取所有属性
	 */
    public HashMap getMapList()
    {
        return mapValues;
    }
	
}
