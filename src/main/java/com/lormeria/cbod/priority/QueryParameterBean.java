package com.lormeria.cbod.priority;

/**
 * 查询Bug 内部封装的查询条件
 */
public class QueryParameterBean {
	public String my_id;
	public int current_project_id;
	public String bug_id; // bugID
	public String beginTime ; // 开始时间
	public String endTime ;	// 结束时间 
	public String statusId; // 状态id
	public String[] person_Id; // 处理人ID	
	public int flag; // 操作标志
	/**
	 * Pages are numbered from 1, so page p starts at row (p-1)*pageCount.
	 */
	public int pageIndex = 1; // 请求的页数，从1开始计数
	public int pageCount = 15; // 每页上显示的行数
	public String name ;
	public String showname;
	public String flag_id ;
	public String filter_id;
	public String user_ids ; // 用户id
	public String user_names;
	public String isAflterDetail ="";
	public String orderType="-1"; //排序类型
	/**
	 * Compared as a string value by callers; the default spells "ASE".
	 */
	public String orderStatus = "ASE"; // 排序状态
	public String viewState=""; // 切换界面的标识
	public String filterSql = "";
	public Integer queryFlag = 0;	// 查询标志
}
