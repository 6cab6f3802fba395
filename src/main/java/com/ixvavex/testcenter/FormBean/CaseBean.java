/*
 * Holds one test case: identifiers, grouping and naming strings, an ordered list of ManualCase
 * steps, and a map of extra attribute values keyed by Integer id. Steps can be replaced as a whole
 * with setSteps or appended one at a time with addChildStep. Attributes are added one pair at a
 * time.
 */
package com.ixvavex.testcenter.FormBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建测试用例实现bean
 *
 */
public class CaseBean {
	private Integer pkId;//标识符Id,修改关键字
	private String groupName = "";//组名，决定在用例树的结构
	private String caseName = "";
	private String queryStr = "";//用例关键字
	private String clazz = "";//用例类型	
	/**
	 * Starts as an empty list so addChildStep and readers can use it at once. setSteps may still
	 * replace it with null, which addChildStep handles.
	 */
	private List steps = new ArrayList();
	private String version;
	private String description;	
	/**
	 * Stays null until the first setAttributeMap call, so getAttributeMap returns null for a case
	 * with no attributes.
	 */
	private Map attributeMap = null;
	private String tableName;
	private String isReflesh = "0";//刷新页面标志
	
	private Integer parentId;//组合用例父标示
	private Integer rowId;	//数据父标识

	private String precondition;//先决条件
	private String tier;
	private String reqId;

	public Map getAttributeMap() {
		return attributeMap;
	}
	/**
	 * Adds or overwrites one entry rather than replacing the map, so a second call with the same
	 * pkId keeps only the newer value. Because it takes two arguments, bean introspection does not
	 * treat it as a setter, and attributeMap is read-only as a property.
	 */
	public void setAttributeMap(Integer pkId,String attributeValue) {
		if (this.attributeMap == null){
			attributeMap = new HashMap(10);
		}
		this.attributeMap.put(pkId,attributeValue);
	}

	public String getReqId() {
		return reqId;
	}
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public List getSteps() {
		return steps;
	}
	public void setSteps(List steps) {
		this.steps = steps;
	}
	/**
	 * Appends at the end, so steps keep the order in which they were added. The null check
	 * recreates the list if setSteps was given null.
	 */
	public void addChildStep(ManualCase mc){
		if (this.steps == null){
			steps = new ArrayList();
		}
		this.steps.add(mc);		
	}
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	

	public Integer getParentId() {
		return parentId;
	} 
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	
	public Integer getRowId() {
		return rowId;
	}
	public void setRowId(Integer rowId) {
		this.rowId = rowId;
	}

	public Integer getPkId() {
		return pkId;
	}
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}
	public String getIsReflesh() {
		return isReflesh;
	}
	public void setIsReflesh(String isReflesh) {
		this.isReflesh = isReflesh;
	}	
	public String getClazz() {
		return clazz;
	}
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}	
	/**
	 * These accessor names make the bean property group_Name, not groupName, so any lookup by
	 * property name must use the underscore form.
	 */
	public String getGroup_Name() {
		return groupName;
	}
	public void setGroup_Name(String groupName) {
		this.groupName = groupName;
	}	
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public String getQueryStr() {
		return queryStr;
	}
	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}
	public String getPrecondition() {
		return precondition;
	}
	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

}
