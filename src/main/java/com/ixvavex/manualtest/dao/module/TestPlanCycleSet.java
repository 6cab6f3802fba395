/*
 * Holds one test set within a cycle: its key, the cycle's name and id, the set name, a table name
 * and a state code, each exposed through plain getters and setters.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 测试集合
 * 
 *
 */
public class TestPlanCycleSet {
	
	private Integer pkId;  //测试集表主键id
	private String cycleName;  //测试轮次名称
	private Integer cycleId;  //测试轮次id  主测试计划下的对应名称相同的测试轮次
	private String setName;  //测试集名称
	private String tableName;  //数据表名称 
	private Integer cycleState;  // 测试集状态：0:未开始 1:进行中2:已完成 3:未执行
	
	public Integer getPkId() {
		return pkId;
	}
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}
	public String getCycleName() {
		return cycleName;
	}
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}
	public Integer getCycleId() {
		return cycleId;
	}
	public void setCycleId(Integer cycleId) {
		this.cycleId = cycleId;
	}
	/**
	 * The accessor pair is named getSet_Name/setSet_Name, so JavaBeans-style property mapping sees
	 * the property as set_Name, not setName.
	 */
	public String getSet_Name() {
		return setName;
	}
	public void setSet_Name(String setName) {
		this.setName = setName;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public Integer getCycleState() {
		return cycleState;
	}
	public void setCycleState(Integer cycleState) {
		this.cycleState = cycleState;
	}
	
}
