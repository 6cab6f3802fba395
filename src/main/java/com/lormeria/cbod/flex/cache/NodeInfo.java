/*
 * Holds a node's name, level and weight, all null until set; CaseInfo.addNode collects instances.
 */
package com.lormeria.cbod.flex.cache;

public class NodeInfo{
	private String name; // 节点名称
	private Integer level; // 节点层级
	private Integer weight; // 节点权重
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public Integer getWeight() {
		return weight;
	}
	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	
	
}
