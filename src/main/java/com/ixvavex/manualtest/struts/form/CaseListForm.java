/*
 * Struts form for the case list page that keeps its values in a HashMap keyed by field name.
 */
package com.ixvavex.manualtest.struts.form;

import java.util.HashMap;

import org.apache.struts.action.ActionForm;

/**
 * CaseListAction的formBean
 */
public class CaseListForm extends ActionForm{
	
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
        // Returns the form's own map object, so changes a caller makes to it show up in the form.
        return mapValues;
    }
    
}
