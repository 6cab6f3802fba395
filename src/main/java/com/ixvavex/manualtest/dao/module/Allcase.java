package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用例树节点 allcase
 */
public class Allcase implements Serializable {

	/**
	 * Fixed version. Serializing a node also writes its whole subtree of children, so every child
	 * must be Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private Integer pkId;
	private Integer projectId;
	private String name;
	private String caseName;
	private String tableName;	// 用例表名
	private String description;
	private String precondition;	// 前置条件
	private String tier;	// 层次路径
	private Integer level;	// 1.用例 其他.文件夹
	private Integer parentId;
	private Integer fkComId;	// 组件id
	private Integer sceneId;	// 场景id
	private String groupName;
	private String version;
	private String caseDepends;	// 依赖用例
	private String dependRole;
	private String stateDepend;
	private Integer runState;
	/**
	 * The bean property is named is_Invalidation as spelled, after
	 * getIs_Invalidation/setIs_Invalidation.
	 */
	private Integer is_Invalidation;	// 是否失效
	private String rbt;	// 用例RBT值

	/**
	 * Never null. getChildren returns this list itself, not a copy, so changes made through it
	 * change the node.
	 */
	private List children = new ArrayList();

	public List getChildren() {
		return children;
	}

	/**
	 * 加入一个子节点
	 */
	public void setChildren(Allcase child) {
		// Appends rather than replaces. Passing the same node twice lists it twice.
		children.add(child);
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getFkComId() {
		return fkComId;
	}

	public void setFkComId(Integer fkComId) {
		this.fkComId = fkComId;
	}

	public Integer getSceneId() {
		return sceneId;
	}

	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCaseDepends() {
		return caseDepends;
	}

	public void setCaseDepends(String caseDepends) {
		this.caseDepends = caseDepends;
	}

	public String getDependRole() {
		return dependRole;
	}

	public void setDependRole(String dependRole) {
		this.dependRole = dependRole;
	}

	public String getStateDepend() {
		return stateDepend;
	}

	public void setStateDepend(String stateDepend) {
		this.stateDepend = stateDepend;
	}

	public Integer getRunState() {
		return runState;
	}

	public void setRunState(Integer runState) {
		this.runState = runState;
	}

	public Integer getIs_Invalidation() {
		return is_Invalidation;
	}

	public void setIs_Invalidation(Integer is_Invalidation) {
		this.is_Invalidation = is_Invalidation;
	}

	public String getRbt() {
		return rbt;
	}

	public void setRbt(String rbt) {
		this.rbt = rbt;
	}
}
