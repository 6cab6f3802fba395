/*
 * Carries three collections between the code that builds restriction data and the code that reads
 * it. It has no defaults, so each getter returns null until its setter runs. Setters store the
 * given reference without copying.
 */
package ixvavex.tcder.bean;

import java.util.List;
import java.util.Map;

/**
 * 获得属性与取值的关系结构，值列表，关系结构为条件--结果的映射，Map关系以及值列表
 */
public class TCRunRestrictionModel {
	/** 属性值列表 */
	private List values;
	
	/** 属性与值的关系列表 */
	private List restList;
	
	/** 规则关系映射 */
	private Map relationMap;

	public List getValues() {
		return values;
	}

	public void setValues(List values) {
		this.values = values;
	}

	public List getRestList() {
		return restList;
	}

	public void setRestList(List restList) {
		this.restList = restList;
	}
	
	public Map getRelationMap() {
		return relationMap;
	}

	public void setRelationMap(Map relationMap) {
		this.relationMap = relationMap;
	}

}
