/*
 * Holds one application entry together with the permission state a role grants it. Number, name,
 * priority number, group and description are fixed at construction. Level, flag, module, change
 * mark, count, total and priority value can be changed later. Role.fabricate sets the priority
 * value from one digit of a role's permission string, and isEnabled reads that value.
 */
package com.lormeria.cbod.priority;

public class Application {
	/**
	 * 应用程序编号
	 */
	private final int appNo;

	/**
	 * 应用程序英文标识名
	 */
	private final String appName;
	/**
	 * 应用程序优先级唯一标识
	 */
	private final int priorityNo;
	
	/** 功能所属模块*/
	private int belongModule;
	/**
	 * 应用程序层次级别
	 */
	private int appLevel;

	/**
	 * 应用程序分组号
	 */
	private final int appGroupNo;

	/**
	 * 应用程序中文名
	 */
	private final String appDesc;
	/**
	 * 标志
	 */
	private String flag;	
	/**
	 * 是否更改
	 */
	private int isChange;
	/**
	 * 计数
	 */
	private int count;
	/**
	 * 总权限值
	 */
	private int total;
	
	public Application(int appNo, String appName, int priorityNo, int appLevel,
			int appGroupNo, String appDesc,String flag,int belongModule) {
		super();
		this.appNo = appNo;
		this.appName = appName;
		this.priorityNo = priorityNo;
		this.appLevel = appLevel;
		this.appGroupNo = appGroupNo;
		this.appDesc = appDesc;
		this.flag = flag;
		this.belongModule = belongModule;
	}

	/**
	 * Defaults to 0, so a new Application reports disabled until setPriorityValue is called.
	 */
	private int priorityValue;

	public int getPriorityValue() {
		return priorityValue;
	}

	public void setPriorityValue(int priorityValue) {
		this.priorityValue = priorityValue;
	}
	
	public int getAppGroupNo() {
		return appGroupNo;
	}
	
	/**
	 * 权限是否被激活
	 * 
	 * @return true:被激活 false: 没有被激活
	 */
	public boolean isEnabled() {
		// Any nonzero value counts as granted; for example, a permission digit '2' parsed to 2 is
		// enabled just as 1 is.
		return priorityValue != 0;
	}
	
	public int getAppLevel() {
		return appLevel;
	}
	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}

	public int getAppNo() {
		return appNo;
	}
	
	public String getAppDesc() {
		return appDesc;
	}

	public String getAppName() {
		return appName;
	}

	public int getPriorityNo() {
		return priorityNo;
	}

	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public int getIsChange() {
		return isChange;
	}
	public void setIsChange(int isChange) {
		this.isChange = isChange;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	/**
	 * Reads belongModule; Role.fabricate uses this value as the key when grouping applications by
	 * module.
	 */
	public int getBelongMudle() {
		return belongModule;
	}
	public void setBelongMudle(int belongModule) {
		this.belongModule = belongModule;
	}
}
