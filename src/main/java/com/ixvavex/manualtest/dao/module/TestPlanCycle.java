/*
 * Describes one test cycle of a plan: keys for the cycle and its plan, the plan name, the cycle
 * name, start and end timestamps, description, creator, parent id, and type and state codes.
 * Cycles can form a tree through a raw child list, which addChild fills or setChildren replaces.
 */
package com.ixvavex.manualtest.dao.module;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮次信息
 * 
 *
 */
public class TestPlanCycle {

    private Integer pkId; // 测试周期表主键ID
    private Integer planId; // 测试计划表主键ID

    /**
     * Stored separately from planId; setting one does not update the other, so both must be set to
     * stay consistent.
     */
    private String planName;
    private String name; // 测试周期名称

    /**
     * Start and end are not compared here, and either may be null.
     */
    private Timestamp startDate; //开始日期
    private Timestamp endDate; // 结束日期

    private String description; // 测试周期描述
    private String createdUser; // 创建人
    private Timestamp createdDate; // 创建时间

    private Integer parentId; // 父测试周期id 少用
    private Integer cycleType; // 测试周期类型
    private Integer cycleState; // 测试周期状态：0:未开始 1:进行中 2:已完成 3:未执行
    /**
     * Null until addChild or setChildren is called. This list is kept apart from parentId, so
     * adding a child does not set that child's parentId.
     */
    private List children; 

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public List getChildren() {
        return children;
    }

    public void setChildren(List children) {
        this.children = children;
    }

    /**
     * Creates an ArrayList on the first call, then appends. Adding the same cycle twice stores it
     * twice, because a List keeps duplicates.
     */
    public void addChild(TestPlanCycle child) {
        if (children == null) {
            children = new ArrayList();
        }
        children.add(child);
    }

    public Integer getPkId() {
        return pkId;
    }

    public void setPkId(Integer pkId) {
        this.pkId = pkId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public Timestamp getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getCycleType() {
        return cycleType;
    }

    public void setCycleType(Integer cycleType) {
        this.cycleType = cycleType;
    }

    public Integer getCycleState() {
        return cycleState;
    }

    public void setCycleState(Integer cycleState) {
        this.cycleState = cycleState;
    }
    
}
