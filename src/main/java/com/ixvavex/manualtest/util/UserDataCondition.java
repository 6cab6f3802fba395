/*
 * Holds a user's query filter, namely user name, start and end strings, project id and a module
 * flag string, and answers whether a module index is flagged. setMudleField fills both the string
 * and its char array, and isMudleAddFiltered reads only the array.
 */
package com.ixvavex.manualtest.util;

public class UserDataCondition {
	private String username;
	private String start;
	private String end;
	private int projectId;
	private String mudleField;
	private char [] mudleFlags;
	/**
	 * 测试时间范围计划
	 */
	public final  int TEST_PLAN = 0;
	/**
	 * 测试时间范围需求
	 */
	public final  int TEST_REQ = 1;
	/**
	 * 测试时间范围组件
	 */
	public final  int TEST_COMPOENT = 2;
	/**
	 * 测试时间范围全部用例
	 */
	public final  int TEST_ALLCASE = 3;
	/**
	 * 获得所有用例的集合
	 */
	public final  int TEST_ALLSET = 4;
	/**
	 * 获取用户角色
	 */
	public final  int TEST_USERROLE = 5;
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getMudleField() {
		
		return mudleField;
	}
	public void setMudleField(String mudleField) {
		this.mudleField = mudleField;
		// A null argument throws NullPointerException here, after mudleField is already assigned
		// but before mudleFlags changes.
		this.mudleFlags = mudleField.toCharArray();
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * 判断模块是否被过滤
	 * @param mudleId
	 * @return
	 */
	public  boolean isMudleAddFiltered(int mudleId){
		boolean result=false;
		// With no module string set, no module counts as filtered.
		if(mudleFlags==null){
			return false;
		}
		// The index goes straight into the array, so with "110011" index 1 gives true, index 2
		// gives false, and index 6 or above throws ArrayIndexOutOfBoundsException.
		if("1".equals(String.valueOf(mudleFlags[mudleId])))
			result=true;
		return result;
	}
	public static void main(String s[]){
		new UserDataCondition().setMudleField("110011");
	
	}
}
