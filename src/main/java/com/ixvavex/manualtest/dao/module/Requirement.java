package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 需求（包括需求和用户需求）
 * 
 *
 */

public class Requirement implements Serializable{


	private Integer rqid;               //需求id
	private Integer projectId;             //项目id
	private String name;             //需求名称
	/**
	 * The same class stores both kinds; this flag distinguishes them, 0 requirement, 1 user
	 * requirement.
	 */
	private Integer covered;            //0是需求(REQ)，1是用户需求(UREQ)
	private String author;           //需求作者
	private Date createDate;      //创建日期
	/**
	 * Higher number means higher priority, so sort descending to put the most important first.
	 */
	private Integer priority;            //优先级（目前设置为1,2,3），数值越大，优先级越高
	private Integer type;              //0是功能测试,1是性能测试
	/**
	 * Review codes are not ordered by progress: 0 pending, 2 rejected and pending again, 1
	 * reviewed.
	 */
	private Integer review;             //需求评审，1：已评审，2：驳回待评审，0：待评审
	/**
	 * Together with level and orderId it forms the tree shape; rqChildNO is stored separately, not
	 * computed from children.
	 */
	private Integer parentId;              //父需求id
	private Integer level;      //目录等级
	private String description; //需求描述
	private String theme;            //需求标签(客户等)
	private String accessory;   //需求附件
	private String remark; //需求备注
	private String createdUser;         //创建人
	private String rqLastMender; //需求最后修改人
	private Date rqLastModifiedDate;  //需求最后修改的日期
	private String reqRBT;             //追溯
	private String testItem; //需求测试项
	/**
	 * Links a requirement to its user requirement, the other kind distinguished by covered.
	 */
	private Integer reqOhterReqId;  //需求关联的用户需求 
	private Integer lockType;       //需求锁类型
	private String rqLockUser;        //需求锁定人
	/**
	 * 1 direct, 2 indirect, 3 no impact; boxed, so null means not assessed.
	 */
	private Integer reqImpact;   //需求影响 1直接 2间接 3无影响
	private String default1;        //本地运行环境下的需求相关字段
	private String default2;           //本地运行环境下的需求相关字段
	private String default3;  //本地运行环境下的需求相关字段
	private String tier;    //计划工作量
	private Integer orderId;  //需求显示顺序号
	private Integer rqChildNO; //需求子结构数量
	private Integer rqState; //需求状态
	/**
	 * Primitive, so it defaults to false rather than null, unlike the other flags.
	 */
	private boolean hasWord = false; // 需求内容是否包含未过滤的word格式
	
	
	public Requirement(){
		
	}
	
	/**
	 * Does not set rqid, the lock fields, the modification fields or the ordering fields; these
	 * stay null until set explicitly.
	 */
	public Requirement(Integer projectId,String name,Integer covered,String author,Date createDate,
						Integer priority,Integer type,Integer review,Integer parentId,
						Integer level,String description,String theme,
						String accessory,String remark){
		this.projectId = projectId;
		this.name = name;
		this.covered = covered;
		this.author = author;
		this.createDate = createDate;
		this.priority = priority;
		this.type = type;
		this.review = review;
		this.parentId = parentId;
		this.level = level;
		this.description = description;
		this.theme = theme;
		this.accessory = accessory;
		this.remark = remark;
	}
	
	

	/**
	 * @return the rqid
	 */
	public Integer getRqid() {
		return rqid;
	}

	/**
	 * @return the reqImpact
	 */
	public Integer getReqImpact() {
		return reqImpact;
	}

	/**
	 * @param reqImpact the reqImpact to set
	 */
	public void setReqImpact(Integer reqImpact) {
		this.reqImpact = reqImpact;
	}

	/**
	 * @return the rqChildNO
	 */
	public Integer getRqChildNO() {
		return rqChildNO;
	}

	/**
	 * @param rqChildNO the rqChildNO to set
	 */
	public void setRqChildNO(Integer rqChildNO) {
		this.rqChildNO = rqChildNO;
	}

	/**
	 * @return the rqState
	 */
	public Integer getRqState() {
		return rqState;
	}

	/**
	 * @param rqState the rqState to set
	 */
	public void setRqState(Integer rqState) {
		this.rqState = rqState;
	}

	/**
	 * @return the rqLastMender
	 */
	public String getRqLastMender() {
		return rqLastMender;
	}

	/**
	 * @param rqLastMender the rqLastMender to set
	 */
	public void setRqLastMender(String rqLastMender) {
		this.rqLastMender = rqLastMender;
	}

	/**
	 * @return the rqLastModifiedDate
	 */
	public Date getRqLastModifiedDate() {
		return rqLastModifiedDate;
	}

	/**
	 * @param rqLastModifiedDate the rqLastModifiedDate to set
	 */
	public void setRqLastModifiedDate(Date rqLastModifiedDate) {
		this.rqLastModifiedDate = rqLastModifiedDate;
	}

	/**
	 * @return the reqOhterReqId
	 */
	public Integer getReqOhterReqId() {
		return reqOhterReqId;
	}

	/**
	 * @param reqOhterReqId the reqOhterReqId to set
	 */
	public void setReqOhterReqId(Integer reqOhterReqId) {
		this.reqOhterReqId = reqOhterReqId;
	}

	/**
	 * @return the tier
	 */
	public String getTier() {
		return tier;
	}

	/**
	 * @param tier the tier to set
	 */
	public void setTier(String tier) {
		this.tier = tier;
	}

	/**
	 * @return the orderId
	 */
	public Integer getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	/**
	 * @param rqid the rqid to set
	 */
	public void setRqid(Integer rqid) {
		this.rqid = rqid;
	}

	/**
	 * @return the projectId
	 */
	public Integer getProjectId() {
		return projectId;
	}

	/**
	 * @param projectId the projectId to set
	 */
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the covered
	 */
	public Integer getCovered() {
		return covered;
	}

	/**
	 * @param covered the covered to set
	 */
	public void setCovered(Integer covered) {
		this.covered = covered;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return the priority
	 */
	public Integer getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * @return the type
	 */
	public Integer getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * @return the review
	 */
	public Integer getReview() {
		return review;
	}

	/**
	 * @param review the review to set
	 */
	public void setReview(Integer review) {
		this.review = review;
	}

	/**
	 * @return the parentId
	 */
	public Integer getParentId() {
		return parentId;
	}

	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	/**
	 * @return the level
	 */
	public Integer getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Throws NullPointerException when description is null, unlike getDescription.
	 */
	public String getDescriptionFilter() {
		// The Java literal "\\\\" is two backslash characters, and replace is literal, not regex;
		// for example a\\b becomes ab while a\b is kept.
		return description.replace("\\\\", "");
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the theme
	 */
	public String getTheme() {
		return theme;
	}

	/**
	 * @param theme the theme to set
	 */
	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * @return the accessory
	 */
	public String getAccessory() {
		return accessory;
	}

	/**
	 * @param accessory the accessory to set
	 */
	public void setAccessory(String accessory) {
		this.accessory = accessory;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the createdUser
	 */
	public String getCreatedUser() {
		return createdUser;
	}

	/**
	 * @param createdUser the createdUser to set
	 */
	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	/**
	 * @return the default1
	 */
	public String getDefault1() {
		return default1;
	}

	/**
	 * @param default1 the default1 to set
	 */
	public void setDefault1(String default1) {
		this.default1 = default1;
	}

	/**
	 * @return the default2
	 */
	public String getDefault2() {
		return default2;
	}

	/**
	 * @param default2 the default2 to set
	 */
	public void setDefault2(String default2) {
		this.default2 = default2;
	}

	/**
	 * @return the default3
	 */
	public String getDefault3() {
		return default3;
	}

	/**
	 * @param default3 the default3 to set
	 */
	public void setDefault3(String default3) {
		this.default3 = default3;
	}

	/**
	 * @return the reqRBT
	 */
	public String getReqRBT() {
		return reqRBT;
	}

	/**
	 * @param reqRBT the reqRBT to set
	 */
	public void setReqRBT(String reqRBT) {
		this.reqRBT = reqRBT;
	}

	/**
	 * @return the testItem
	 */
	public String getTestItem() {
		return testItem;
	}

	/**
	 * @param testItem the testItem to set
	 */
	public void setTestItem(String testItem) {
		this.testItem = testItem;
	}

	/**
	 * @return the lockType
	 */
	public Integer getLockType() {
		return lockType;
	}

	/**
	 * @param lockType the lockType to set
	 */
	public void setLockType(Integer lockType) {
		this.lockType = lockType;
	}

	/**
	 * @return the rqLockUser
	 */
	public String getRqLockUser() {
		return rqLockUser;
	}

	/**
	 * @param rqLockUser the rqLockUser to set
	 */
	public void setRqLockUser(String rqLockUser) {
		this.rqLockUser = rqLockUser;
	}

	/**
	 * @return the hasWord
	 */
	public boolean isHasWord() {
		return hasWord;
	}

	/**
	 * @param hasWord the hasWord to set
	 */
	public void setHasWord(boolean hasWord) {
		this.hasWord = hasWord;
	}


}
