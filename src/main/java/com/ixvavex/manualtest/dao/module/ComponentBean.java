package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组件树节点
 */
public class ComponentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer pkId;
	private Integer projectId;
	private Integer parentId;
	private String name;
	private String scriptName;	// 脚本名
	private String dataName;	// 数据名
	private String description;
	private String groupName;
	private String rootName;
	private Integer extendId;	// 继承的组件id
	/**
	 * Set independently of extendId. Nothing here looks it up or checks that the two agree, and
	 * serializing a node also writes this chain.
	 */
	private ComponentBean extendsBean;	// 继承的组件
	private Integer level;
	private String tier;
	private Integer type;
	private String version;
	private Integer runnerId;
	/**
	 * A String, not a Date, so it keeps whatever format the caller supplies.
	 */
	private String createDate;
	private String createUser;

	/**
	 * Never null. getChildren returns the list itself, so callers' changes affect this node.
	 */
	private List children = new ArrayList();

	public List getChildren() {
		return children;
	}

	/**
	 * Appends. Adding the same node twice lists it twice.
	 */
	public void addChild(ComponentBean child) {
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

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public Integer getExtendId() {
		return extendId;
	}

	public void setExtendId(Integer extendId) {
		this.extendId = extendId;
	}

	public ComponentBean getExtendsBean() {
		return extendsBean;
	}

	public void setExtendsBean(ComponentBean extendsBean) {
		this.extendsBean = extendsBean;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getRunnerId() {
		return runnerId;
	}

	public void setRunnerId(Integer runnerId) {
		this.runnerId = runnerId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
}
