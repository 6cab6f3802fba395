/*
 * Builds, runs and counts bug-list queries for a web bug tracker, using native SQL over bug_table
 * that is sometimes joined to user_table. Each request's search fields, or a search bean cached in
 * the user context, become a QueryParameterBean. Listing methods pass that bean through
 * getConditons, then getMyRelationBug or queryBugsByFilter, then fillRelationNames, which adds the
 * names of workflow participants. Count methods reuse the same WHERE text through countBugs or by
 * taking a list's size. Saved filters are strings parsed into a field-to-values map and turned
 * into IN clauses, and the instance field pagesize, set by setPageShowLine, drives both paging
 * offsets and getPageCount.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;

/**
 * Implements TxHandler so the transaction framework can drive it; of those hooks only submit does
 * any work.
 */
public class Bugmange implements TxHandler
{
	Logger logger = Logger.getLogger(BugReport.class);
	
	private static int filterApplied = 0;
	
	/**
	 * Rows per page, 13 until setPageShowLine replaces it. Paged queries use it for setFirstResult
	 * offsets and getPageCount uses it for division, so both must run against the same value.
	 */
	public int pagesize = 13;
	
	//首页查询相关方法
	public List queryBugFirstin(HttpServletRequest request, UserContext context, String status, int pagecount){
		// Runs before the query so the page offset below is computed with the user's configured
		// page size.
		setPageShowLine(context);
		List buglist = null;
		QueryParameterBean querybean = getConditons(request, context, pagecount);
		// Status "0" runs no query: buglist stays null and fillRelationNames hands the null
		// straight back.
		if(!"0".equals(status)){
			querybean.flag = Integer.parseInt(status);
			buglist = getMyRelationBug(querybean);
		}
		return fillRelationNames(buglist);
	}
	
	//首页查询我的相关总记录数
	public int queryBugFirstinCount(HttpServletRequest request, UserContext context, String status){
		int count = 0;
		// Mirrors queryBugFirstin, so a status of "0" shows an empty list and a zero count without
		// touching the database.
		if("0".equals(status)){
			count = 0;
		}else{
			// Page index -1 marks the bean as unpaged; countBugs builds a count(*) and ignores
			// paging either way.
			QueryParameterBean querybean = getConditons(request,context, -1);
			querybean.flag = Integer.parseInt(status);
			count = countBugs(querybean);
		}
		return count;
	}
	
	//首页按条件查询bug
	@SuppressWarnings("unchecked")
	public List queryBugByCondition(HttpServletRequest request, UserContext context, int pagecount){
		setPageShowLine(context);
		List buglist = new ArrayList();
		QueryParameterBean querybean = getConditons(request,context, pagecount);
		buglist = getMyRelationBug(querybean);
		return fillRelationNames(buglist);
	}
	
	
	public List queryAllBugs(HttpServletRequest request, UserContext context, String status){
		List buglist = new ArrayList();
		// Passing -1 returns every matching bug unpaged, and the names are not filled in.
		QueryParameterBean querybean = getConditons(request, context, -1);
		// Maps the page's status words to flags 7 to 10 handled in getRelationSql; any other word
		// keeps the flag taken from the request's status parameter or the bean's default.
		if("all".equals(status)){
			querybean.flag = 7;
		}else if("waitCheck".equals(status)){
			querybean.flag = 8;
		}else if("waitSolution".equals(status)){
			querybean.flag = 9;
		}else if("waitAssign".equals(status)){
			querybean.flag = 10;
		}
		buglist = getMyRelationBug(querybean);
		return buglist;
	}
	
	public List queryTotalBugs(HttpServletRequest request, UserContext context, String status){
		List buglist = new ArrayList();
		QueryParameterBean querybean = getConditons(request, context, -1);
		if("all".equals(status)){
			querybean.flag = 7;
		}else if("waitCheck".equals(status)){
			querybean.flag = 8;
		}else if("waitSolution".equals(status)){
			querybean.flag = 9;
		}else if("waitAssign".equals(status)){
			querybean.flag = 10;
		}
		// Clears the date range and alias search so the total ignores them. If getConditons
		// returned the bean cached in the context, these nulls are written into that cached bean
		// too.
		querybean.beginTime = null;
		querybean.endTime = null;
		querybean.bug_id = null;
		buglist = getMyRelationBug(querybean);
		return buglist;
	}
	
	
	public List queryFiterByCondition(HttpServletRequest request, UserContext context, int filterId, int pagecount){
		setPageShowLine(context);
		List buglist = new ArrayList();
		// Carries only the page index: queryRelationBugByFilterId rebuilds the bean from the
		// request with that index unless its isAflterDetail field is "Y".
		QueryParameterBean querybean = new QueryParameterBean();
		querybean.pageIndex = pagecount;
		buglist = queryRelationBugByFilterId(request, context, filterId, querybean);
		return buglist;
	}
	
	public List queryPublicBugs(HttpServletRequest request, UserContext context,int pagecount, String status){
		setPageShowLine(context);
		List buglist = null;
		QueryParameterBean querybean = getConditons(request, context, pagecount);
		// The status must be numeric, because Integer.parseInt throws NumberFormatException on
		// anything else.
		querybean.flag = Integer.parseInt(status);
		buglist = getMyRelationBug(querybean);
		// fillRelationNames sets the names on the BugTable objects in place, so its return value
		// is not needed here.
		fillRelationNames(buglist);
		return buglist;
	}
	
	public int queryPublicBugsCount(HttpServletRequest request, UserContext context,int pagecount, String status){
		int count = 0;
		QueryParameterBean querybean = getConditons(request, context, pagecount);
		querybean.flag = Integer.parseInt(status);
		count = countBugs(querybean);
		return count;
	}
	
	//获取某种状态下的bug值。
	@SuppressWarnings("unchecked")
	public List getMyRelationBug(QueryParameterBean querybean){
		List buglist = null;
		Session ss = null;
		StringBuffer sqlBuffer = new StringBuffer();
		// For flag 7 with no person filter, getRelationSql adds no condition on u, so user_table
		// is left out of the FROM; a plain comma join would repeat each bug once per user row.
		if(querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)){
			sqlBuffer.append("select b.* from bug_table b where 1 = 1");
		}else{
			sqlBuffer.append("select b.* from bug_table b,user_table u where 1 = 1");
		}
		try {
			ss = HibernateSessionFactory.getSession();
			// The WHERE text, including the ? placeholders from appendConditions, must be complete
			// before appendOrderBy, because ORDER BY has to come last in the SQL.
			sqlBuffer = getRelationSql(sqlBuffer, querybean);
			sqlBuffer = appendOrderBy(sqlBuffer, querybean);
			// Index -1 fetches everything; page n starts at (n - 1) * pagesize. For example, page
			// 3 with 13 rows per page skips 26 rows and returns rows 27 to 39.
			if(querybean.pageIndex == -1){
				buglist = bindConditions(ss.createSQLQuery(sqlBuffer.toString()).addEntity(BugTable.class), querybean)
				.list();
			}else{
				buglist = bindConditions(ss.createSQLQuery(sqlBuffer.toString()).addEntity(BugTable.class), querybean)
				.setFirstResult((querybean.pageIndex - 1) * pagesize)
				.setMaxResults(pagesize)
				.list();
			}
			
		} catch (HibernateException e) {
			// On a HibernateException only the message is logged and null is returned, so callers
			// must cope with a null list.
			logger.error(e.getMessage());
		} finally{
			if (ss != null) {
				// The entities are detached once the session closes, which is why
				// fillRelationNames opens its own session for the name lookups.
				ss.close();
			}
		}
		return buglist;
	}
	
	
	public QueryParameterBean getConditons(HttpServletRequest request, UserContext context,int pageIndex){
		
		try {
			// Must run before the first getParameter call, because the servlet API ignores the
			// request encoding once parameters have been parsed.
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage());
		}
		// context.getQuerybean() must return a bean. Any viewState other than the empty string,
		// null included, reuses the cached search as it is and ignores the request parameters.
		if(!"".equals(context.getQuerybean().viewState)){
			return context.getQuerybean();
		}
		HttpSession session = request.getSession();
		String beginTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String bug_id = request.getParameter("bugId");
		String person_Id = request.getParameter("user_ids");
		String person_name = request.getParameter("personIdList");
		String status = request.getParameter("status");
		// The session attribute currentProjectId must hold a numeric string; if it is missing,
		// parseInt(null) throws NumberFormatException.
		int current_project_id = Integer.parseInt((String)session.getAttribute("currentProjectId"));
		String name = request.getParameter("name");
		String showname = request.getParameter("showname");
		String flag_id = request.getParameter("flag_id");
		String filter_id = request.getParameter("filter_id");
		String statusId = request.getParameter("statusId");
		// Default orderType "-1" makes appendOrderBy sort by submission date descending; orderData
		// defaults to ascending for the other sort types.
		String orderType = request.getParameter("orderType") == null ? "-1" :  request.getParameter("orderType");
		String orderData = request.getParameter("orderData") == null ? "ASC" :  request.getParameter("orderData");
		QueryParameterBean querybean = new QueryParameterBean();
		//取得开始时间（去掉特殊字符，防止SQL注入）
		if(beginTime != null && !"".equals(beginTime)){
			// Turns a day into a whole-day range: the start gets " 00:00:00" and the end, below,
			// gets " 23:59:59". Both are bound later as parameters by bindConditions.
			beginTime = removeSpecialChars(beginTime) + " 00:00:00";
		}
		//取得结束时间（去掉特殊字符，防止SQL注入）
		if(endTime != null && !"".equals(endTime)){
			endTime = removeSpecialChars(endTime) + " 23:59:59";
		}
		querybean.beginTime = beginTime;
		querybean.endTime= endTime;
		//取得bug_id
		if(bug_id != null){
			// Trimmed, then stripped of quotes and percent signs. An empty result stays empty, and
			// appendConditions then adds no alias condition.
			bug_id = removeSpecialChars(bug_id.trim());
		}
		querybean.bug_id = bug_id;
		//取得人员id列表
		if(person_Id != null && !"".equals(person_Id)){
			// The ids are separated by semicolons and each is cut down to its digits, so "12;a34"
			// becomes {"12", "34"}. These are later placed directly into IN lists by
			// getRelationSql.
			querybean.person_Id = person_Id.split(";");
			//人员id只保留数字，防止SQL注入
			for(int i = 0; i < querybean.person_Id.length; i++){
				querybean.person_Id[i] = querybean.person_Id[i].replaceAll("[^0-9]", "");
			}
		}
		//取得查询状态
		if(status != null){
			// A status parameter overrides the flag, though most callers set the flag again after
			// this returns.
			querybean.flag = Integer.parseInt(status);
		}
		// The caller's own user id, used by flags 1 and 2 to match the reporter or the handler.
		querybean.my_id = context.getField("myid").getValue();
		querybean.pageIndex = pageIndex;
		// A project id of -1 becomes 0, and getRelationSql then filters on project_id = 0.
		querybean.current_project_id = current_project_id != -1 ? current_project_id : 0;
		querybean.name = name;
		querybean.showname = showname;
		querybean.flag_id = flag_id;
		querybean.filter_id = filter_id;
		// user_ids keeps the raw parameter string for redisplay, while person_Id holds the cleaned
		// array used in the SQL.
		querybean.user_ids = person_Id;
		querybean.user_names = person_name;
		querybean.statusId = statusId;
		querybean.orderType = orderType;
		querybean.orderStatus = orderData;
		// Caches the new search in the context unless the back page is "firstIn"; a later call
		// whose cached bean has a non-empty viewState reuses it.
		if(!"firstIn".equals(context.getBackPage())){
			context.setQuerybean(null);
			context.setQuerybean(querybean);
		}
		
		
			
		return querybean;
	}
	
	@SuppressWarnings("unchecked")
	public List allRelationPersons(int projectId){
		String sql = "";
		List persons = Collections.emptyList();
		Session ss = null;
		// -1 means every project; distinct collapses users who are members of several projects.
		if(projectId == -1){
			sql = "select distinct a.* from user_table a inner join " +
					"project_user_list_table b on a.id = b.user_id ";
		}else{
			sql = "select distinct a.* from user_table a inner join " +
			"project_user_list_table b on a.id = b.user_id where b.project_id=?";
		}
			try {
				ss = HibernateSessionFactory.getSession();
				if(projectId == -1){
					persons = ss.createSQLQuery(sql)
					.addEntity(UserTable.class).list();
				}else{
					// Binds the project id to the single positional parameter, index 0.
					persons = ss.createSQLQuery(sql)
					.addEntity(UserTable.class).setInteger(0, projectId).list();
				}
			} catch (HibernateException e) {
				// On failure the immutable empty list from Collections.emptyList() is returned, so
				// callers must not add to it.
				logger.error(e.getMessage());
			} finally {
				if (ss != null) {
					ss.close();
				}
			}
		return persons;
		
	}
	
	//加载过滤器的bug
	public List queryRelationBugByFilterId(HttpServletRequest request, UserContext context,
			int filterId, QueryParameterBean querybean){
		
		setPageShowLine(context);
		List filterBuglist = Collections.emptyList();
		// A null bean is rebuilt from the request starting at page 1. A bean marked isAflterDetail
		// "Y" is used as passed, and any other bean is rebuilt at its own page index.
		if(querybean == null){
			querybean = getConditons(request, context, 1);
		}else if(!"Y".equals(querybean.isAflterDetail)){
			querybean = getConditons(request, context, querybean.pageIndex);
		}
		// Set after the rebuild, so the method argument wins over any filter_id request parameter.
		querybean.filter_id = String.valueOf(filterId);
		filterBuglist = queryBugsByFilter(querybean);
		filterBuglist = fillRelationNames(filterBuglist);
		return filterBuglist;
	}
	private List queryBugsByFilter(QueryParameterBean querybean){
		Session ss = null;
		List filterBuglist = Collections.emptyList();
		try {
			ss = HibernateSessionFactory.getSession();
			// filter_id must be numeric; an id with no matching row leaves the empty list as the
			// result.
			FiltersTable filterTable = loadFilter(ss, Integer.parseInt(querybean.filter_id));
			if(filterTable != null){
				HashMap map = parseFilterString(filterTable);
				StringBuffer sqlBuffer = buildFilterSql(map, filterTable.getProjectId());
				// The request's search conditions are appended after the filter's own clauses, and
				// ordering is added last so the SQL stays valid.
				if(querybean != null){
					sqlBuffer = appendConditions(sqlBuffer, querybean);
					sqlBuffer = appendOrderBy(sqlBuffer, querybean);
				}
				//查询全部（用于计算页数）
				if(querybean.pageIndex == -1){
					filterBuglist =  bindConditions(ss.createSQLQuery(sqlBuffer.toString()).addEntity(BugTable.class), querybean)
					.list();
				}else{
					//查询分页（用于列表显示）
					filterBuglist =  bindConditions(ss.createSQLQuery(sqlBuffer.toString()).addEntity(BugTable.class), querybean)
					.setFirstResult((querybean.pageIndex - 1) * pagesize)
					.setMaxResults(pagesize)
					.list();
				}
			
			}
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		}finally{
			if(ss != null){
				ss.close();
			}
		}
		
		return filterBuglist;
	}
	
	//重新加载过滤器对象
	private FiltersTable loadFilter(Session ss, int filterId){
		FiltersTable filter = null;
		// HQL positional parameter 0; only the first matching row is used.
		List filterlist = ss.createQuery("From FiltersTable where id=?")
		.setInteger(0, filterId).list();
		if(filterlist != null && filterlist.size() > 0){
			filter = (FiltersTable)filterlist.get(0);
		}
		return filter;
	}
	
	//解析过滤器条件字符串
	private HashMap parseFilterString(FiltersTable filterTable){
		StringBuffer strbbuffer = new StringBuffer();
		String sql = null;
		if(filterTable != null){
			sql = filterTable.getFilterString();
		}
		 StringBuffer fileName = new StringBuffer();
		 StringBuffer fileValue = new StringBuffer();
		 HashMap map = new HashMap();
		 // Text outside parentheses builds the key and text inside builds the value. For example,
		 // "handler(3,5)status(1)" yields {handler="3,5", status="1"}. Groups must follow each
		 // other without separators, because any characters between them become part of the next
		 // key.
		 for(int i = 0; i<sql.length();i++)
	        {
			 char c = sql.charAt(i);
			 if(c == '('){
				 // A space inside a group ends the value after keeping the space, and the rest of
				 // the group spills into the next key. A group with no closing parenthesis runs
				 // past the end and throws StringIndexOutOfBoundsException.
				 while(sql.charAt(i) != ')' && c != ' ') 
	             { 
	                 i++;
	                 c = sql.charAt(i);
	                 if(c == ')') break;
	                 fileValue.append(c); 
					 
	             } 
				 // Empty parentheses add no entry, so "status()" applies no status condition.
				 if(fileValue.length()>0){
					 map.put(fileName.toString(), fileValue.toString());
				 }
				 fileValue.delete(0, fileValue.length());
				 fileName.delete(0, fileName.length());
			 }else{
				 fileName.append(c);
			 }
		 }
		return map;
	}
	
	private StringBuffer buildFilterSql(HashMap map, Integer projectId){
		StringBuffer sqlbuffer = new StringBuffer();
		// Rows are limited to the filter's own project, which is appended as a number.
		sqlbuffer.append("select b.* from bug_table b where 1=1 and project_Id="+projectId);
		return appendFilterClauses(map, projectId, sqlbuffer);
	}
	
	
	public StringBuffer getEachFilterSql(HashMap map, Integer projectId){
		StringBuffer sqlbuffer = new StringBuffer();
		// Uses the same clauses as buildFilterSql but returns a single count column, and
		// eachFilter_bug_allcount runs it without any request conditions.
		sqlbuffer.append("select count(*) 'count' from bug_table b where 1=1 and project_Id="+projectId);
		return appendFilterClauses(map, projectId, sqlbuffer);
	}
	
	private StringBuffer appendFilterClauses(HashMap map, Integer projectId, StringBuffer sqlbuffer){
		// HashMap iteration order is unspecified, so the clauses can appear in any order; since
		// they are all joined with AND, the result does not depend on it.
		Object[] key =  map.keySet().toArray();
		 for(int i= 0; i < key.length; i++){
			 
			// Each recognised key becomes an IN list on its column, "monitor" adds nothing,
			// "filtersql" adds a custom condition group, and any other key is ignored.
			if("handler".equals(key[i].toString())){
				//指定人员
				sqlbuffer.append(" and handler_id in ("+idList(map.get(key[i].toString()))+")");
			}else if("category".equals(key[i].toString())){
				//功能版块
				sqlbuffer.append(" and category_id in ("+idList(map.get(key[i].toString()))+")");
			}else if("profile".equals(key[i].toString())){
				//环境
				sqlbuffer.append(" and profile_id in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("reporter")){
				//报告人
				sqlbuffer.append(" and reporter_id in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("handler")){
				//处理人
				sqlbuffer.append(" and handler_id in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("category")){
				//功能板块
				sqlbuffer.append(" and category_id in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("severity")){
				//严重性
				sqlbuffer.append(" and severity in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("profile")){
				//环境
				sqlbuffer.append(" and profile_id in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("status")){
				//bug状态
				sqlbuffer.append(" and status in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("priority")){
				//优先级
				sqlbuffer.append(" and priority in ("+idList(map.get(key[i].toString()))+")");
			}else if(key[i].toString().equals("monitor")){
				//监视人员
				sqlbuffer.append("");
			}else if(key[i].toString().equals("filtersql")){
				//自定义
				sqlbuffer.append(" and ("+ buildFieldCondition(map.get(key[i].toString()))+")");
			}
				
		 }
		return sqlbuffer;
	}
	//值列表只保留数字和逗号
	private String idList(Object obj){
		// Keeps only digits and commas, so "3, 5;x" becomes "3,5".
		return obj.toString().replaceAll("[^0-9,]", "");
	}
	//生成自定义的条件
	private String buildFieldCondition(Object obj){
		// Items are separated by commas and have the form type_text. The type number picks the
		// column and the text follows it verbatim. For example, "1_='A12',5_<now()" becomes "
		// alias='A12' and deadline<now()". An item without an underscore makes substring throw,
		// and unknown types are skipped.
		StringBuffer strbuffer = new StringBuffer();
		String[] strArray = obj.toString().split(",");
		for(String str : strArray){
			if(!"".equals(str)){
				str = str.trim();
				int fieldtype = Integer.parseInt(str.substring(0, str.indexOf("_")));
				String fieldValue = str.substring(str.indexOf("_") + 1, str.length());
				switch(fieldtype){
				case 1:
					strbuffer.append(" alias"+fieldValue + " and");
					break;
				case 2:
					strbuffer.append(" bug_new_id"+fieldValue + " and");
					break;
				case 3:
					//日期
					strbuffer.append(" date_Submitted"+fieldValue + " and");
					break;
				case 4:
					//最后更新
					strbuffer.append(" last_Updated"+fieldValue + " and");
					break;
				case 5:
					//截止时间
					strbuffer.append(" deadline"+fieldValue+ " and");
					break;
				case 6:
					//内容
					strbuffer.append(" summary"+fieldValue+ " and");
					break;
				}//end switch
			}// end if
		}//end for
		if(strbuffer.length() > 0){
			// Removes the trailing " and", which is four characters long.
			strbuffer.delete(strbuffer.length() - 4, strbuffer.length());
		}
		
		return strbuffer.toString();
	}
	
	//获取下拉框选择值
	public HashMap returnHashMap(String type){
		
		// Picklist entries of the given type, keyed by their index as a Short.
		List plitems = new PickListDAO().queryForProjectPLMemos(type, 0);
		
		HashMap items = new HashMap();

		PickListItem item = new PickListItem();
		// Key 0 holds a "please select a status" prompt. A picklist entry with index 0 is put
		// afterwards and would replace it.
		item.setDesc("请选择状态");
		items.put(Short.valueOf("0"), item);
        for (Iterator iterator = plitems.iterator(); iterator.hasNext();) {
            PickListItem plitem = (PickListItem) iterator.next();
            // Indexes outside the short range make Short.valueOf throw NumberFormatException.
            items.put(Short.valueOf(Integer.toString(plitem.getIndex())), plitem);
        }
        return items;
	}
	
	//生成SQL：relationSQL
	@SuppressWarnings("deprecation")
	public StringBuffer getRelationSql(StringBuffer sb,QueryParameterBean querybean){
		if(querybean != null){
			// A project id of zero or less is narrowed to project 0 instead of lifting the project
			// filter.
			if(querybean.current_project_id > 0){
				sb.append(" and b.project_id = "+querybean.current_project_id);
			}else{
				sb.append(" and b.project_id = 0");
			}
			
			// The placeholders from appendConditions come before the flag branches, which add none
			// of their own, so the order of the bound values in conditionValues still lines up.
			sb = appendConditions(sb, querybean);
			
			// Flags without a case, such as 0 or the 6 from getCurrentStatus, fall to default and
			// only join on the reporter.
			switch(querybean.flag){
			case 1:
				//我报告的
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					// Builds an IN list from the digit-only ids. For example, {"12", "34"} gives
					// "12,34," and deleteCharAt removes the last comma, leaving "u.id in (12,34)".
					sb.append(" and b.reporter_id=u.id and b.reporter_id='"+querybean.my_id+"' and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(")");
				}else if(querybean.my_id != null && !"".equals(querybean.my_id) && querybean.flag != 7){
					sb.append(" and b.reporter_id=u.id and u.id="+querybean.my_id+" ");
				}
				break;
			case 2:
				//指定给我的bug
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					// With a person list, u is matched against the reporter while the handler must
					// equal my_id; without one, u is the handler and must be my_id.
					sb.append(" and b.reporter_id=u.id and handler_id= '"+querybean.my_id+"' and u.id in (");
					for(int i = 0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(")");
				}else{
					sb.append(" and b.handler_id=u.id and u.id="+querybean.my_id+" ");
				}
				break;
			case 3:
				//最近更新的
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					sb.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(")");
				}else{
					// TO_DAYS is a MySQL function that counts days. A bug submitted three days ago
					// gives a difference of 3 and is included; one submitted four days ago is not.
					sb.append(" and b.handler_id=u.id and TO_DAYS(NOW()) - TO_DAYS(b.date_submitted) <=3 ");
				}
				break;
			case 4:
				//待检查的bug
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					sb.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(")");
				}else{
					sb.append(" and b.status in (8) and b.reporter_id=u.id ");
				}
				break;
			case 5:
				//未解决
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					sb.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(")");
				}else{
					sb.append(" and b.status=1 " +
					"and b.reporter_id=u.id ");
				}
				break;
			// With no person list nothing is added, which matches the SELECT without user_table
			// that callers choose for this case.
			case 7:
				//所有bug
				
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					sb.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(")");
				}
				break;
			case 8:
				//待验证
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					sb.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(") and b.status=5");
				}else{
					sb.append(" and b.reporter_id=u.id and b.status=5");
				}
				break;
			case 9:
				//已解决
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					sb.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(") and b.status=3");
				}else{
					sb.append(" and b.reporter_id=u.id and b.status=3");
				}
				break;
			case 10:
				//未分配
				if(querybean.person_Id != null && querybean.person_Id.length > 0){
					sb.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<querybean.person_Id.length;i++){
						sb.append(querybean.person_Id[i]+",");
					}
					sb.deleteCharAt(sb.length()-1);
					sb.append(") and (b.status=1 or b.status=7)");
				}else{
					sb.append(" and b.reporter_id=u.id and (b.status=1 or b.status=7)");
				}
				break;
			default:
				sb.append(" and b.reporter_id=u.id ");
				break;
			}
		}
		return sb;
	}
	//清除特殊字符
	private String removeSpecialChars(String str){
		// Splits on each entry and joins the pieces again, removing every occurrence. For example,
		// "ab'c%d" becomes "abcd". Neither character has a special meaning in the regular
		// expression that split takes.
		for(int i=0;i<quoteChars.length;i++){
			if(str.length()>0){
				String split[] = str.split(quoteChars[i]);
				StringBuffer sb=new StringBuffer();
				if(split!=null && split.length>0){
					for(int j=0;j<split.length;j++){
						sb.append(split[j]);
					}
				}
				str=sb.toString();
			}
		}
		return str;
	}
	/**
	 * 防注入单引号 百分号等
	 */
	 private final String quoteChars[] = { "'", "%"};
	 
	 //详细执行后的bug个数
	 public int queryBugListAfterDetailCount(UserContext context, QueryParameterBean querybean,String status,int pageIndex){
		 int bugCount = 0;
		 // Writes -1 into the caller's bean and clears the back page, so the next getConditons
		 // call caches its bean again.
		 querybean.pageIndex = -1;
		 context.setBackPage("");
		 bugCount = countBugs(querybean);
		 return bugCount;
	 }
	 
	 //详细执行后的bug list
	 public List queryBugListAfterDetail(UserContext context, QueryParameterBean querybean,String status,int pageIndex){
		 List buglist = null;
		 setPageShowLine(context);
		 // Overwrites the flag and page index on the passed bean, so the caller's bean keeps these
		 // values afterwards.
		 querybean.flag = Integer.parseInt(status);
		 querybean.pageIndex = pageIndex;
		 buglist = getMyRelationBug(querybean);
		 fillRelationNames(buglist);
		 return buglist;
	 }
	
	 @SuppressWarnings("unchecked")
	 //获取最近一周修改的bug
	public List recently_Revision(Integer projectid){
		List resultlist = null;
		Session ss = null;
		try {
			ss = HibernateSessionFactory.getSession();
			
			// Adding -7 to DAY_OF_WEEK moves the calendar seven days back, the same as a
			// day-of-month shift, which gives a window running from seven days ago to now.
			Calendar firstDay = Calendar.getInstance();
			firstDay.add(Calendar.DAY_OF_WEEK, -7);
			
			Calendar lastDay = Calendar.getInstance();
			
			String sqlString = "from BugTable b where b.date_submitted between :lastweek and " +
			":thisweek";
			// A project id above zero narrows the list to that project; otherwise bugs from every
			// project are returned.
			if(projectid.intValue() > 0){
				sqlString += " and b.projectId = :projectId";
			}
			sqlString += " order by b.date_submitted desc";
			Query query = ss.createQuery(sqlString)
			.setCalendar("lastweek", firstDay)
			.setCalendar("thisweek", lastDay);
			if(projectid.intValue() > 0){
				query.setInteger("projectId", projectid.intValue());
			}
				sqlString += " order by b.date_submitted desc";
				resultlist = query.list();
			
		} catch (HibernateException e) {
			logger.error(e.getMessage());			
		}finally{
			if(ss != null){
				ss.close();
			}
		}
		// An error turns into an empty immutable list, so callers never receive null from this
		// method.
		if(resultlist == null){
			resultlist = Collections.emptyList();
		}
		return resultlist;
	}
	
	//返回动作人的id
	public int searchuId(String act_man) {
		int uid = -1;
		UserTable uT = null;
		Session ss = null;
		try {
			ss = HibernateSessionFactory.getSession();
			uT = new UserTable();

			// Looks the user up by exact username and takes the first match; -1 is returned if
			// Hibernate fails.
			List ls = ss.createQuery("from UserTable u where u.username=:uname").setString("uname", act_man).list();
			UserTable uT1 = (UserTable) ls.get(0);
			uid = uT1.getId();
		} catch (HibernateException e) {
		    logger.error(e.getMessage());
		} finally{
			if (ss != null) {
				ss.close();
			}
		}
		return uid;
	}
	
	/**
	 * 主要过滤处理选项
	 * 报告人过滤框
	 */
	@SuppressWarnings("unchecked")
	public List allreportman(){
		List resultlist = null;
		Session ss = null;
		try{
			ss = HibernateSessionFactory.getSession();
			// Fetch-joins each user with its project_user_list entries and keeps only rows where
			// the joined entry's id is 1.
			String sString = "from UserTable u left join fetch u.project_user_list q where q.id=1";
			resultlist = ss.createQuery(sString).list();
		}catch(HibernateException e){
		    logger.error(e.getMessage());
		}finally{
			if(ss != null){
				ss.close();
			}
		}
		if(resultlist == null){
			resultlist = Collections.emptyList();
		}
		return resultlist;
	}

	/**
	 * 监视人员的数据取得
	 */
	@SuppressWarnings("unchecked")
	public List allmonitor(){
		List resultlist = null;
		Session ss = null;
		
		try{
			ss = HibernateSessionFactory.getSession();
			// Loads users together with the joined ubuguser association; any Hibernate error gives
			// an empty list.
			String sString = "from UserTable u left join fetch ubuguser q";
			resultlist = ss.createQuery(sString).list();
		}catch(HibernateException e){
		    logger.error(e.getMessage());
		}finally{
			if(ss != null){
				ss.close();
			}
		}
		if(resultlist == null){
			resultlist = Collections.emptyList();
		}
		
		return resultlist;
	}
	
	/**
	 *  取得具体的Status;         
	 */
	public String getCurrentStatus(String status){
		// Maps page status words to the flag strings used in getRelationSql, and the "detail"
		// variants share their base word's flag. null or an unknown word gives "0", which
		// queryBugFirstin treats as "no list".
		String result = "0";
		if(status == null){
			result = "0";
		}else if("myreportdetail".equals(status) || status.equals("myreport")){
			//我报告的
			result = "1";
		}else if("myhandling".equals(status) || status.equals("myhandlingdetail")){
			//指定给我的
			result = "2";
		}else if("latestupdatedetail".equals(status) || status.equals("latestupdate")){
			//最近更新的
			result = "3";
		}else if("nohandler".equals(status) || "nohandlerdetail".equals(status)){
			//未指定的
			result = "5";
		}else if("fixed".equals(status) || "fixeddetail".equals(status)){
			//已解决
			result = "4";
		}else if("mymonitoring".equals(status) || "mymonitoringdetail".equals(status)){
			//我监视的
			result = "6";
		}else if("all".equals(status)){
			//所有bug
			result = "7";
		}else if("eigth".equals(status)){
			//待验证
			result = "8";
		}else if("nine".equals(status)){
			//已解决
			result = "9";
		}else if("ten".equals(status)){
			//未分配
			result = "10";
		}
		return result;
	}
	
	/**
	 * 导航栏中的各个数目取得
	 */
	@SuppressWarnings("deprecation")
	public int[] queryAllBugCount(UserContext context){
		//将各个计数器进行赋值
		int currentBug[] = {0,0,0,0};
		Session ss = null;
		Statement stmt = null;
		Connection ct = null;
		ResultSet rs = null;
		try {
			ss = HibernateSessionFactory.getSession();
			// Borrows the session's JDBC connection through a deprecated call, which the
			// annotation silences; the finally block closes it together with the session.
			ct = ss.connection();
			stmt = ct.createStatement();
		
		String project_id = context.getField("current_project_id").getValue();
		String my_id = context.getField("myid").getValue();
		int current_project_id ;
		// A project id of "-1" counts project 0, in line with getConditons.
		if("-1".equals(project_id)){
			current_project_id = 0;
		}else{
			current_project_id = Integer.parseInt(project_id);
		}
		
		int userId;
		if(my_id == null){
			userId = 0;
		}else{
			userId = Integer.parseInt(my_id);
		}
		
		//查询所有未分配的bug
		rs = stmt.executeQuery("select count(*) from Bug_table " +
				"where project_id = " + current_project_id + " and (status=1 or status=7)");
		if(rs.next()){
			currentBug[0] = rs.getInt(1);
		}else{
			currentBug[0] = 0;
		}
		// Each count's result set is closed before the same Statement runs the next query.
		rs.close();
		
		//查询所有已解决的bug
		rs = stmt.executeQuery("select count(*) from Bug_table " +
				"where project_id = " + current_project_id + " and status=3");
		if(rs.next()){
			currentBug[1] = rs.getInt(1);
		}else{
			currentBug[1] = 0;
		}
		rs.close();
		
		//查询所有待检查的bug
		rs = stmt.executeQuery("select count(*) from Bug_table " +
				"where project_id = " + current_project_id + " and status=5");
		if(rs.next()){
			currentBug[2] = rs.getInt(1);
		}else{
			currentBug[2] = 0;
		}
		rs.close();
		
		//查询该工程的所有Bug数
		rs = stmt.executeQuery("select count(*) from Bug_Table where project_Id=" +
						current_project_id);
		if(rs.next()){
			currentBug[3] = rs.getInt(1);
		}else{
			currentBug[3] = 0;
		}
		
		} catch (HibernateException e) {
			// If a query fails, the counts already read are kept and the remaining slots stay 0.
			logger.error(e.getMessage());
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(ct != null){
					ct.close();
				}
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
			if (ss != null) {
				ss.close();
			}
			
		}
			
		return currentBug;
	}
	/**
	 * 取得各种排序方法
	 */
	private StringBuffer appendOrderBy(StringBuffer sqlBuffer, QueryParameterBean querybean){
		// "-1" sorts by newest submission first. Any other orderType must be numeric, and an
		// unknown number adds no ORDER BY at all.
		if("-1".equals(querybean.orderType)){
			sqlBuffer.append(" order by b.date_submitted desc");
		}else{
			//排序方向只允许ASC或DESC，防止SQL注入
			String orderDirection = "DESC".equalsIgnoreCase(querybean.orderStatus) ? "DESC" : "ASC";
			switch(Integer.parseInt(querybean.orderType)){
			case 0:
				//默认排序（严重性，日期降序）
				sqlBuffer.append(" order by b.severity "+orderDirection+", b.date_submitted desc");
				break;
			case 1:
				//日期排序
				sqlBuffer.append(" order by b.date_submitted "+orderDirection);
				break;
			case 2:
				//最近更新排序
				sqlBuffer.append(" order by b.last_updated "+orderDirection);
				break;
			case 3:
				sqlBuffer.append(" order by b.priority "+orderDirection);
				break;
			default:
				break;
			}
		}
		return sqlBuffer;
	}
	
	/**
	 * 追加一些查询条件
	 * @param sqlBuffer
	 * @param querybean
	 * @return
	 */
	private StringBuffer appendConditions(StringBuffer sqlBuffer, QueryParameterBean querybean){
		SimpleDateFormat myformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		
		if(querybean != null){
			filterApplied = 1;
			
			// The placeholders are added in the order alias, start time, end time, under the same
			// tests that conditionValues uses to add its values.
			if(querybean.bug_id != null && !"".equals(querybean.bug_id)){
				sqlBuffer.append(" and b.alias like ?");
			}
			
			
			if(querybean.beginTime == null){
				String endTime = querybean.endTime;
			}

			
			if(querybean.beginTime != null && !"".equals(querybean.beginTime)){
				sqlBuffer.append(" and date_submitted > ?");
			}
			if(querybean.endTime != null && !"".equals(querybean.endTime)){
				sqlBuffer.append(" and date_submitted < ?");
			}
			// statusId is parsed to an int before it is inserted, so a non-numeric value throws
			// instead of reaching the SQL.
			if(querybean.statusId != null && !"0".equals(querybean.statusId) && !"".equals(querybean.statusId)){
				sqlBuffer.append(" and status ="+Integer.parseInt(querybean.statusId));
			}
		}
		
		
		return sqlBuffer;
	}
	
	//查询条件的参数值，顺序与appendConditions中的占位符一致
	private List<String> conditionValues(QueryParameterBean querybean){
		// Must add values in the same order and under the same conditions as appendConditions. For
		// example, alias "A1" with only a start date gives {"%A1%", "<day> 00:00:00"}.
		List<String> values = new ArrayList<String>();
		if(querybean != null){
			if(querybean.bug_id != null && !"".equals(querybean.bug_id)){
				values.add("%" + querybean.bug_id + "%");
			}
			if(querybean.beginTime != null && !"".equals(querybean.beginTime)){
				values.add(querybean.beginTime);
			}
			if(querybean.endTime != null && !"".equals(querybean.endTime)){
				values.add(querybean.endTime);
			}
		}
		return values;
	}
	
	//绑定查询条件的参数值
	private Query bindConditions(Query query, QueryParameterBean querybean){
		List<String> values = conditionValues(querybean);
		for(int i = 0; i < values.size(); i++){
			// Hibernate positional parameters start at 0, whereas countBugs binds JDBC parameters
			// starting at 1.
			query.setString(i, values.get(i));
		}
		return query;
	}
	/**
	 * 分页代码
	 * @return
	 */
	public int getPageSize() {
		return pagesize;
	}
	/**
	 * 填充bug的相关人员名称
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List fillRelationNames(List buglist){
		// The workflow engine singleton supplies each bug's workflow, and activity copies 1, 2, 4
		// and 8 give the user ids for the create, confirm, fit and complete names, in that order.
		Engine ce = Engine.getInstance();
		SimpleWorkflow simpleFlow = null;
		Session ss = null;
		if(buglist != null && buglist.size() > 0){
			// A session is opened only for a non-empty list and is shared by all the name lookups.
			ss = HibernateSessionFactory.getSession();
			try {
				for(int i = 0; i< buglist.size(); i++){
					BugTable bT = (BugTable)buglist.get(i);
					try {
						// Writes each bug's alias and id to standard output.
						System.out.println("..."+bT.getAlias()+"  "+bT.getId());
						simpleFlow = ce.getWorkflow(bT.getId(),0);
						// Bugs without a workflow keep whatever names they already had.
						if(simpleFlow != null){
							Integer[] relationId = {simpleFlow.getActivityCopy(1).getUserRef(),
									simpleFlow.getActivityCopy(2).getUserRef(),
									simpleFlow.getActivityCopy(4).getUserRef(),
									simpleFlow.getActivityCopy(8).getUserRef()} ;
							
							String[] relationPerson = getRelationPerson(relationId, ss);
							bT.setCreateName(relationPerson[0]);
							bT.setConfirmName(relationPerson[1]);
							bT.setFitName(relationPerson[2]);
							bT.setCompleteName(relationPerson[3]);
						}
					} catch (NotConfiguredException e) {
						logger.error(e.getMessage());
					}
				}
			} catch (HibernateException e) {
				logger.error(e.getMessage());
			} catch (Exception e) {
				logger.error(e.getMessage());
			}finally{
				if(ss != null){
					ss.close();
				}
			}
			
		}
		return buglist;
	}
	
	/**
	 * 把userId转换为userName
	 * @param relationId
	 * @param ss
	 * @return
	 */
	public String[] getRelationPerson(Integer relationId[], Session ss){
		// Null ids become 0, and all four ids are looked up in one query. A returned row fills
		// every slot with its id, so with ids {5, null, 5, 9} user 5 fills slots 0 and 2. Users
		// that are not found leave "".
		String relationPerson[] = {"", "", "", ""};
		int frist = (relationId[0] == null ? 0 : relationId[0]);
		int second = (relationId[1] == null ? 0 : relationId[1]);
		int third = (relationId[2] == null ? 0 : relationId[2]);
		int fourth = (relationId[3] == null ? 0 : relationId[3]);
		
		List users = ss.createSQLQuery("select id,username from user_table where id in ("+frist+","+second+","+third+""+","+fourth+")")
		.list();
		
		if(users != null && users.size() > 0){
			for(int i = 0 , size = users.size();i < size; i++){
				Object[] obj = (Object[])users.get(i);
				int id = Integer.parseInt(obj[0].toString());
				
				if(id == frist){
					relationPerson[0] = obj[1].toString();
				}
				
				if(id == second){
					relationPerson[1] = obj[1].toString();
				}
				if(id == third){
					relationPerson[2] = obj[1].toString();
				}
				if(id == fourth){
					relationPerson[3] = obj[1].toString();
				}
			}
			return relationPerson;
		}
		//无法获取数据
		return  relationPerson;
		
	}
	
	/**
	 * 计算出页数,这里主要是利用除法，做一个很简单的取整。
	 * @param count
	 * @return
	 */
	public int getPageCount(int count){
		// Rounds up. With 13 rows per page, 26 bugs make 2 pages, 27 make 3, and 0 makes 0.
		int pageCount = 0;
		if(count == 0){
			return 0;
		}
		if(count % pagesize == 0){
			pageCount = (count / pagesize);
		}else {
			pageCount = count / pagesize + 1;
		}
		return pageCount;
	}
	//获取过滤器的个数
	@SuppressWarnings("unchecked")
	public int getFilterBugCount(HttpServletRequest request, int filterId, QueryParameterBean querybean, UserContext context){
		int filterBugCount = 0;
		List filterBugList = null;
		// A null bean gets page index -1. queryRelationBugByFilterId then rebuilds it from the
		// request with that index, so the whole filtered list is loaded.
		if(querybean == null){
			querybean = new QueryParameterBean();
			//查询全部（用于计算页数）
			querybean.pageIndex = -1;
		}
		filterBugList = queryRelationBugByFilterId(request,context, filterId, querybean);
		// Stores the full unpaged list in the context for later pages; the count is simply that
		// list's size.
		context.setQueryBuglist(null);
		context.setQueryBuglist(filterBugList);
		
		filterBugCount = filterBugList == null ? 0 : filterBugList.size();
		return filterBugCount;
	}
	//点detail后，bug的个数
	@SuppressWarnings("unchecked")
	public int queryFiterByConditionCount(HttpServletRequest request, UserContext context, int filterId,
			int pagecount){
		List buglist = new ArrayList();
		int bugCount = 0;
		QueryParameterBean querybean = getConditons(request, context, pagecount);
		// Forces an unpaged query. When getConditons returned the cached bean, that cached bean
		// now holds -1 as well.
		querybean.pageIndex = -1;
		buglist = queryRelationBugByFilterId(request, context, filterId, querybean);
		context.setQueryBuglist(null);
		context.setQueryBuglist(buglist);
		bugCount = buglist == null ? 0 :  buglist.size();
		
		return bugCount;
	}
	
	//detail后，bug的个数
	@SuppressWarnings("unchecked")
	public int queryBugByConditionCount(HttpServletRequest request, UserContext context){
		int bugCount = 0;
		// The page index passed in is replaced with -1 at once; countBugs ignores paging in any
		// case.
		QueryParameterBean querybean = getConditons(request, context, 0);
		querybean.pageIndex = -1;
		bugCount = countBugs(querybean);
		
		return bugCount;
	}
	
	//非分页情况下的，bug的list
	public List queryBugByConditionCount(QueryParameterBean querybean){
		List buglist = new ArrayList();
		querybean.pageIndex = -1;
		if(querybean.filter_id != null && !"".equals(querybean.filter_id)){
			buglist = queryBugsByFilter(querybean);
		}else{
			buglist = getMyRelationBug(querybean);
		}
		fillRelationNames(buglist);
		return buglist;
	}
	
	/**
	 * 查询各个过滤器的bug总数，用于页面显示，无任何分页方法
	 * 
	 * @param filtersTable
	 * @param session
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int eachFilter_bug_allcount(FiltersTable filtersTable,
			Session session) {
		// 构造过滤器的SQL
		StringBuffer sqlBuffer = getEachFilterSql(parseFilterString(filtersTable),
				filtersTable.getProjectId());
		Connection conn = null;
		Statement stat = null;
		ResultSet rS = null;
		try {
			conn = session.connection();
			stat = conn.createStatement();
			rS = stat.executeQuery(sqlBuffer.toString());
			if (rS.next()) {
				return rS.getInt(1);
			} else {
				return 0;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (rS != null) {
					rS.close();
				}
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
		}
		return 0;
	}
	
	/**
	 * 查询各个过滤器的bug总数，用于页面显示
	 * 
	 * @param filtersTable
	 * @param request
	 * @param context
	 * @param session
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int eachFilter_bug_Count(FiltersTable filtersTable,HttpServletRequest request, UserContext context,
			Session session) {
		int bugCount = 0;
		QueryParameterBean querybean = null;
		// Coming back with "main_back" reuses the cached search; otherwise the search is rebuilt
		// from the request unpaged. The count is the size of the fully loaded list.
		if("main_back".equals(context.getBackPage())){
			querybean =  context.getQuerybean();
		}else{
			querybean = getConditons(request, context, -1);
		}
		// 构造过滤器的SQL
		StringBuffer sqlBuffer = buildFilterSql(parseFilterString(filtersTable),
				 filtersTable.getProjectId());
		if(querybean != null){
			sqlBuffer = appendConditions(sqlBuffer, querybean);
		}
		
		List buglist = bindConditions(session.createSQLQuery(sqlBuffer.toString()).addEntity(BugTable.class), querybean)
		.list();
		bugCount = buglist == null ? 0 : buglist.size();
		return bugCount;
	}
	
	//获取bug的搜索结果数
	@SuppressWarnings("unchecked")
	private int countBugs(QueryParameterBean querybean){			
		Session ss = null;
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		Integer integer = 0;
		StringBuffer sqlBuffer = new StringBuffer();
		// Chooses the table set with the same test as getMyRelationBug so the count matches the
		// list; no ORDER BY is needed for count(*).
		if(querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)){
			sqlBuffer.append("select count(*) count from bug_table b where 1 = 1");
		}else{
			sqlBuffer.append("select count(*) count from bug_table b,user_table u where 1 = 1");
		}
		sqlBuffer = getRelationSql(sqlBuffer, querybean);
		try {
			ss = HibernateSessionFactory.getSession();
			connection = ss.connection();
			preparedStatement = connection.prepareStatement(sqlBuffer.toString());
			List<String> values = conditionValues(querybean);
			for(int i = 0; i < values.size(); i++){
				// JDBC parameters start at 1, so the value at list position i goes to parameter i
				// + 1.
				preparedStatement.setString(i + 1, values.get(i));
			}
			rs = preparedStatement.executeQuery();
			if(rs.next()){
				integer = rs.getInt(1);
			}
		} catch (SQLException e) {
			// A SQLException only prints a stack trace and leaves the count at 0.
			// HibernateException is unchecked and is not caught here.
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(preparedStatement != null){
					preparedStatement.close();
				}
				if(connection != null){
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(ss != null){
				ss.close();
			}
		}
		
		
		
		return integer;
	}
	//获取状态对应的显示名称
	public String getShowName(String state){
		// Page titles for each status word; an unknown word gives an empty title.
		String showname = "";
		if("all".equals(state)){
			showname = "查询所有的bug";
		}else if ("ten".equals(state)) {
			showname = "待确认的问题";
		}else if ("nine".equals(state)) {
			showname = "已分配的问题";
		}else if ("eigth".equals(state)) {
			showname = "已完成的问题";
		}else if ("myhandling".equals(state)) {
			showname = "显示指定给我的bug";
		}else if ("myhandlingdetail".equals(state)) {
			showname = "查看指定给我的bug";
		}else if (("myreport").equals(state)) {
			showname = "显示我报告的bug";
		}else if (("myreportdetail").equals(state)) {
			showname = "查看我报告的bug";
		}else if (("latestupdate").equals(state)) {
			showname = "显示最近修改的bug";
		}else if (("latestupdatedetail").equals(state)) {
			showname = "查看最近修改的bug";
		}else if (("nohandler").equals(state)) {
			showname = "显示未指定的bug";
		}else if (("nohandlerdetail").equals(state)) {
			showname = "查看未指定的bug";
		}else if (("fixed").equals(state)) {
			showname = "显示已解决的bug";
		}else if (("fixeddetail").equals(state)) {
			showname = "查看已解决的bug";
		}else if (("mymonitoring").equals(state)) {
			showname = "显示我正在监视的bug";
		}else if (("mymonitoringdetail").equals(state)) {
			showname = "查看我正在监视的bug";
		}
		
		return showname;
	}
	
	
	public void setPageShowLine(TxContext context){
		TField field = context.getField("showLineCount");
		
		// showLineCount must be numeric when present. A zero or negative value keeps the current
		// pagesize, which is not reset to 13.
		if(field != null && !"".equals(field.getValue()) && Integer.parseInt(field.getValue())>0){
			pagesize = Integer.parseInt(field.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	public StringBuffer queryBugIDListAfterDetail(QueryParameterBean querybean, String status,
			int pageIndex) {
		 // Returns the matching ids, each followed by a colon, as in "3:7:12:". The query has
		 // neither an ORDER BY nor paging, so every match comes back in database order.
		 StringBuffer returnQstr = new StringBuffer();
		 querybean.flag = Integer.parseInt(status);
		 querybean.pageIndex = pageIndex;
		 Session ss = null;
		 StringBuffer sqlBuffer = new StringBuffer();
		if(querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)){
			sqlBuffer.append("select b.Id from bug_table b where 1 = 1");
		}else{
			sqlBuffer.append("select b.Id from bug_table b,user_table u where 1 = 1");
		}
		try {
			ss = HibernateSessionFactory.getSession();
			 String sql = getRelationSql(sqlBuffer, querybean).toString();
			 // Without addEntity, the native query returns bare id values rather than BugTable
			 // entities.
			 List<Integer> list =  bindConditions(ss.createSQLQuery(sql), querybean).list();
			 if(list == null || list.size()==0){
				 return returnQstr;
			 }else{
				for(int i = 0;i<list.size();i++){
					returnQstr.append(list.get(i)+":");
				}	
				
				logger.info("........returnQstr:"+returnQstr.toString());
				return returnQstr; 
			 }
			
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally{
			if(ss != null){
				ss.close();
			}
		}
		 
		return returnQstr;
	}
	
	@SuppressWarnings("unchecked")
	public boolean afterTx(TxContext txContext) throws Exception {
		// Framework hook with no work: it returns false without touching the context.
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext txContext) throws Exception {
		return false;
	}

	public boolean setDef(TxContext txContext) throws Exception {
		return false;
	}

	@SuppressWarnings("unchecked")
	public boolean submit(TxContext txContext) throws Exception {
		// Submitting always forwards to the main page and reports success.
		txContext.getZZPage().forward("/trans/main.jsp");
		return true;
	}
}
