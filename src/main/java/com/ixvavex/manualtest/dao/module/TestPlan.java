/*
 * Holds one test plan: its key, name, estimated and actual start and end timestamps, description,
 * creator, workload string, an int plan type and three short string fields. A raw list of child
 * TestPlan objects lets plans nest into a tree. Children arrive either all at once through
 * setChildren or one at a time through setChild.
 */
package com.ixvavex.manualtest.dao.module;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TestPlan {

    private Integer pkId; // 测试计划表主键ID
    private String planName; // 测试计划名称

    /**
     * The four timestamps are independent; nothing here checks that a start comes before its end,
     * and any of them may be null.
     */
    private Timestamp estiStartDate; // 估计开始日期
    private Timestamp estiEndDate; // 估计结束日期
    private Timestamp factStartDate; // 实际开始日期
    private Timestamp factEndDate; // 实际结束日期

    private String desc; // 测试计划描述
    private String createdUser; // 创建人
    private Timestamp createdDate; // 创建时间

    private String tier; // 工作量
    /**
     * Primitive int, so an unset plan type reads as 0 rather than null, unlike the Integer key.
     */
    private int planType; // 测试计划类型
    private String mp;  //实施测试计划
    private String cr;  //缺陷
    private String hj; //计划运行
    /**
     * Null until setChildren or setChild is called, so code walking the tree must treat null as
     * having no children.
     */
    private List children;
    /**
	 * @return the pkId
	 */
	public Integer getPkId() {
		return pkId;
	}

	/**
	 * @param pkId the pkId to set
	 */
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public List getChildren() {
        return children;
    }

    /**
     * Replaces the whole list reference. Later setChild calls append to the list passed here, so
     * that list must support add.
     */
    public void setChildren(List children) {
        this.children = children;
    }

    /**
     * Appends one child and creates an ArrayList on the first call; if setChildren(null) was
     * called earlier, this starts a new list.
     */
    public void setChild(TestPlan testPlan) {
        if (children == null) {
            children = new ArrayList();
        }
        children.add(testPlan);
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public Timestamp getEstiStartDate() {
        return estiStartDate;
    }

    public void setEstiStartDate(Timestamp estiStartDate) {
        this.estiStartDate = estiStartDate;
    }

    public Timestamp getEstiEndDate() {
        return estiEndDate;
    }

    public void setEstiEndDate(Timestamp estiEndDate) {
        this.estiEndDate = estiEndDate;
    }

    public Timestamp getFactStartDate() {
        return factStartDate;
    }

    public void setFactStartDate(Timestamp factStartDate) {
        this.factStartDate = factStartDate;
    }

    public Timestamp getFactEndDate() {
        return factEndDate;
    }

    public void setFactEndDate(Timestamp factEndDate) {
        this.factEndDate = factEndDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

	/**
	 * @param mp the mp to set
	 */
	public void setMp(String mp) {
		this.mp = mp;
	}

	/**
	 * @return the mp
	 */
	public String getMp() {
		return mp;
	}

	/**
	 * @param cr the cr to set
	 */
	public void setCr(String cr) {
		this.cr = cr;
	}

	/**
	 * @return the cr
	 */
	public String getCr() {
		return cr;
	}

	/**
	 * @param hj the hj to set
	 */
	public void setHj(String hj) {
		this.hj = hj;
	}

	/**
	 * @return the hj
	 */
	public String getHj() {
		return hj;
	}
}
