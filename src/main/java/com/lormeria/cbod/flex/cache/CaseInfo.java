/*
 * Holds one case's ownership, tree position, status and scheduling data as a mutable bean, plus
 * two lazily created lists. Getters and setters only store and return fields; addItemId and
 * addNode are the only methods with logic, and each creates its list on first use.
 */
package com.lormeria.cbod.flex.cache;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CaseInfo {

    private Integer sortNo; // 排序号
    private Integer ownerId; // 所有者ID
    private String ownerName; // 所有者名称
    private Integer level; // 节点层级
    private Integer parentId; // 父节点ID
    private Integer status; // 状态
    private Integer score; // 分值
    /**
     * The date fields use java.sql.Date, whose toString prints only year, month and day.
     */
    private Date startDate; // 开始日期
    private Date endDate; // 结束日期
    private Date dueDate; // 到期日期
    private Integer version; // 版本号
    private Date updateTime; // 更新时间
    private Integer rank; // 等级
    private String label; // 标签
    private Integer flag; // 标记
    private String tag; // 标签
    private String description; // 描述

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * The only field with an initial value: a new CaseInfo reports priority 0, while every other
     * getter returns null until set.
     */
    private Integer priority = 0;
    /**
     * Raw List; addItemId puts Integer ids in it, but setItems accepts any list.
     */
    private List items; // 条目集合
    /**
     * Raw List filled with NodeInfo by addNode; setNodes accepts any list.
     */
    private List nodes; // 节点列表


    
    public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public Integer getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getScore() {
        return score;
    }

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the stored list itself, or null if neither setItems nor addItemId has run.
     */
    public List getItems() {
        return items;
    }

    /**
     * Stores the reference, so later addItemId calls append to the caller's own list.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Creates an ArrayList on first use, so after setItems(null) the next call starts an empty
     * list; an unmodifiable list set earlier makes add throw UnsupportedOperationException.
     */
    public void addItemId(Integer id) {
        if (items == null) items = new ArrayList();
        items.add(id);
    }

    public List getNodes() {
        return nodes;
    }

    public void setNodes(List nodes) {
        this.nodes = nodes;
    }

    /**
     * Same lazy creation as addItemId: a null list is replaced by a new ArrayList before the node
     * is added.
     */
    public void addNode(NodeInfo node) {
        if (nodes == null) nodes = new ArrayList();
        nodes.add(node);
    }

}
