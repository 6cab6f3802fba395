/*
 * Builds native SQL against the table-name prefix returned by describe(project_id) to read bug
 * records and their descriptions, custom field values, status history, user names, lookup lists
 * and test plans, plus a few writes. The bug list queries follow one path: pick a FROM clause
 * (bug_table alone, or together with user_table as u), let appendFilterConditions add the project,
 * date, status and flag-based person filters, let appendOrder add sorting, then map rows to
 * BugTable through Hibernate with optional paging. Follow-up methods such as batchInsertRows,
 * mapRowsById, mapRowsByField and flushRows take a list those queries returned and fill or index
 * it by bug id. Values taken from the parameter bean go into the SQL text through quote, while
 * other methods bind them with ? placeholders. Most methods open their own session and release it
 * through closeSession or closeResources before returning.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.QueryService;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Implements QueryService on top of the describe, openSession, closeSession and closeResources
 * helpers it inherits from TestDao.
 */
public class BugQueryDao extends TestDao implements QueryService {
	
	Logger log=Logger.getLogger(BugQueryDao.class);
	
	/**
	 * Used only by buildLookupMap to read pick list entries for a project.
	 */
	PickListDAO pickListDao=new PickListDAO();
	
	/**
	 * Public default page size of 13; splitQuery and paginateQuery take their own pageSize
	 * parameter, which hides this field inside those methods.
	 */
	public int pageSize=13;
	
	/**
	 * Returns BugTable entities matching the bean's filters plus the extra extJoinOn fragment, one
	 * page of them when queryFlag is 0 and all of them otherwise.
	 */
	@SuppressWarnings("unchecked")
	public List queryRecords(QueryParameterBean bean, Integer project_id,
			String extJoinOn) throws SQLException {
		List result=null;
		Session session=null;
		StringBuffer sqlBuff=new StringBuffer();
		// Flag 7 without person ids is the only combination whose filters never mention u, so only
		// then is user_table left out of the FROM list; "where 1 = 1" lets every later filter
		// start with " and".
		if((bean.flag==7)&&((bean.person_Id==null)||(bean.person_Id.length<=0))){
			sqlBuff.append("select b.* from ").append(describe(project_id)).append(".bug_table b")
				   .append(" where 1 = 1");
		}else{
			sqlBuff.append("select b.* from ").append(describe(project_id)).append(".bug_table b,")
				   .append(describe(project_id)).append(".user_table u").append(" where 1 = 1");
		}
		try {
			session=openSession();
			// The order matters: extJoinOn is appended verbatim after the bean filters and before
			// the ORDER BY that appendOrder adds, so it has to read as a continuation of the WHERE
			// clause.
			sqlBuff=appendFilterConditions(sqlBuff, bean);
			sqlBuff.append(extJoinOn);
			sqlBuff=appendOrder(sqlBuff, bean);
			
			// Paging starts at row (pageIndex-1)*pageCount, so pageIndex 3 with pageCount 13 skips
			// 26 rows and returns at most the next 13.
			if(bean.queryFlag==0){
				result=session.createSQLQuery(sqlBuff.toString()).addEntity(BugTable.class)
				  .setFirstResult((bean.pageIndex-1)*bean.pageCount).setMaxResults(bean.pageCount).list();
			}else{
				result=session.createSQLQuery(sqlBuff.toString()).addEntity(BugTable.class).list();
			}
		}finally{
			closeSession(session);
		}
		return result;
	}
	
	/**
	 * Despite its name this only reads: it loads the description text of every bug in the list
	 * from bug_text_table in one query and stores it on the matching BugTable in place.
	 */
	@SuppressWarnings("unchecked")
	public void batchInsertRows(List result, Integer project_id) throws SQLException {
		Session session=null;
		Connection connection=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		
		// An empty list would leave the statement ending in "where" with no condition, so it
		// returns before opening a session.
		if(result.isEmpty()) return;
		try {
			session=openSession();
			connection=session.connection();	
			
			StringBuffer sqlBuf=new StringBuffer();
			sqlBuf.append("SELECT id,description FROM ").append(describe(project_id))
				  .append(".bug_text_table where");
			
			int pos=0;
			for(Iterator iterator=result.iterator();iterator.hasNext();){
				BugTable bugTable=(BugTable)iterator.next();
				
				// pos only marks that the first id has been written, so the text becomes " id =3
				// or id =7 or id =9" with no leading " or".
				if(pos>0) sqlBuf.append(" or");
				else pos++;
				sqlBuf.append(" id =").append(bugTable.getId());
			}
			
			log.debug(sqlBuf.toString());
			
			ps=connection.prepareStatement(sqlBuf.toString());
			rs=ps.executeQuery();
			// Each returned row is matched by a linear scan of the list and the scan stops at the
			// first hit, so if an id appears twice in the list only its first BugTable receives
			// the description.
			while(rs.next()){
				int id=rs.getInt(1);
				
				for(Iterator iterator=result.iterator();iterator.hasNext();){
					BugTable bugTable=(BugTable)iterator.next();
					if(bugTable.getId()==id){
						bugTable.setDescription(rs.getString(2));
						break;
					}
				}
			}
		}finally{
			closeResources(rs, ps, connection, session);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List queryRecordsByKey(QueryParameterBean bean, String key,
			Integer project_id) throws SQLException {
		List result=null;
		Session session=null;
		StringBuffer sqlBuff=new StringBuffer();
		if((bean.flag==7)&&((bean.person_Id==null)||(bean.person_Id.length<=0))){
			sqlBuff.append("select b.* from ").append(describe(project_id)).append(".bug_table b")
				   .append(" where 1 = 1");
		}else {
			sqlBuff.append("select b.* from ").append(describe(project_id)).append(".bug_table b,")
				   .append(describe(project_id)).append(".user_table u").append(" where 1 = 1");
		} 
		sqlBuff.append(key);
		
		try {
			session=openSession();
			sqlBuff=appendFilterConditions(sqlBuff, bean);
			sqlBuff=appendOrder(sqlBuff, bean);
			
			if(bean.queryFlag==0){
				result=session.createSQLQuery(sqlBuff.toString()).addEntity(BugTable.class)
				  .setFirstResult((bean.pageIndex-1)*bean.pageCount).setMaxResults(bean.pageCount).list();
			}else{
				result=session.createSQLQuery(sqlBuff.toString()).addEntity(BugTable.class).list();
			}
			
		}finally{
			closeSession(session);
		}
		return result;
	}

	/**
	 * Turns the pick list named plName for the project into a map from entry index to entry
	 * description.
	 */
	public HashMap buildLookupMap(String plName, Integer project_id) {
		List result=pickListDao.queryForProjectPLMemos(plName, project_id);
		HashMap map=new HashMap();
		for(Iterator<PickListItem> iterator=result.iterator();iterator.hasNext();){
			PickListItem memo=iterator.next();
			// Keys are stored as Short (index 3 becomes Short 3), so lookups must use Short keys;
			// an Integer 3 finds nothing, and an index outside the short range makes Short.valueOf
			// throw NumberFormatException.
			map.put(Short.valueOf(Integer.toString(memo.getIndex())), memo.getDesc());
		}
		return map;
	}

	/**
	 * Lists the custom fields attached to the project as JSON objects with fieldId, fieldName and
	 * fieldCol, where fieldCol is the column_seq from custom_field_project_table.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray listJsonRows(Integer project_id, int nColType) throws SQLException {		
		Session session=openSession();
		Connection connection=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONArray resultJSONArray=new JSONArray();
		
		StringBuffer queryBuffer=new StringBuffer();
		queryBuffer.append("SELECT f.id,f.name,p.column_seq FROM ").append(describe(project_id))
				   .append(".custom_field_table as f inner join ").append(describe(project_id))
				   .append(".custom_field_project_table as p on f.id = p.field_id where p.project_id = ?");
		// A positive nColType restricts the list to that field type; zero or a negative value
		// lists every type.
		if(nColType>0){
			queryBuffer.append(" and f.type = ").append(nColType);
		}
		ps=connection.prepareStatement(queryBuffer.toString());
		ps.setInt(1, project_id);
		rs=ps.executeQuery();
		while(rs.next()){
			JSONObject tempJSONObj=new JSONObject();
			tempJSONObj.put("fieldId",rs.getInt(1));
			tempJSONObj.put("fieldName",rs.getString(2));
			tempJSONObj.put("fieldCol",rs.getInt(3));
			resultJSONArray.add(tempJSONObj);
		}
		closeResources(rs, ps, connection, session);
		return resultJSONArray;
	}

	/**
	 * Loads the fifty custom value columns for each bug in result and returns a map from bug_id to
	 * a JSONArray holding value1 to value50 in that order.
	 */
	@SuppressWarnings("unchecked")
	public HashMap mapRowsById(Integer project_id, List result) throws SQLException {
		Session session=openSession();
		Connection connection=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		HashMap resultMap=new HashMap();
		
		StringBuffer sqlBuff=new StringBuffer();
		sqlBuff.append("select bug_id");
		// Produces "select bug_id,value1,value2,...,value50", so column 1 is bug_id and column k+1
		// is valuek.
		for(int i=1;i<=50;i++){
			sqlBuff.append(",value").append(i);
		}
		sqlBuff.append(" from ").append(describe(project_id)).append(".custom_field_value_table where project_id = ?");
		// For ids 3 and 7 this yields " and (bug_id=3 or bug_id=7)", with the closing parenthesis
		// written after the last id; an empty list adds no bug_id clause at all.
		for(int i=0;i<result.size();i++){
			BugTable bugTable=(BugTable)result.get(i);
			if(i==0){
				sqlBuff.append(" and (bug_id=").append(bugTable.getId());
			}else{
				sqlBuff.append(" or bug_id=").append(bugTable.getId());
			}
			if(i==result.size()-1){
				sqlBuff.append(")");
			}
		}
		log.debug(new StringBuilder("...").append(sqlBuff.toString()).toString());
		ps=connection.prepareStatement(sqlBuff.toString());
		ps.setInt(1, project_id);
		rs=ps.executeQuery();
		// The array is put into the map before it is filled; the map keeps that same array, so the
		// fifty values added afterwards are still found under the bug id.
		while(rs.next()){
			JSONArray propertyArray=new JSONArray();
			resultMap.put(rs.getInt(1), propertyArray);
			
			for(int i=1;i<=50;i++){
				propertyArray.add(rs.getString(i+1));
			}
		}
		
		closeResources(rs, ps, connection, session);
		return resultMap;
	}
	
	/**
	 * Like mapRowsById but with a caller-chosen column list: each map value is a String array of
	 * columnLength values read from the columns that follow bug_id.
	 */
	public Map mapRowsByField(Integer project_id, List result, 
			String fields, int columnLength) throws SQLException {
		Session session=openSession();
		Connection connection=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		Map resultMap=new HashMap();
		
		StringBuffer sqlBuff=new StringBuffer();
		sqlBuff.append("select bug_id");
		// fields is appended directly after "bug_id", so it must start with a comma, for example
		// ",value3,value7".
		sqlBuff.append(fields);
		sqlBuff.append(" from ").append(describe(project_id)).append(".custom_field_value_table where project_id = ?");
		for(int i=0;i<result.size();i++){
			BugTable bugTable=(BugTable)result.get(i);
			if(i==0){
				sqlBuff.append(" and (bug_id=").append(bugTable.getId());
			}else{
				sqlBuff.append(" or bug_id=").append(bugTable.getId());
			}
			if(i==result.size()-1){
				sqlBuff.append(")");
			}
		}
		log.debug(new StringBuilder("...").append(sqlBuff.toString()).toString());
		ps=connection.prepareStatement(sqlBuff.toString());
		ps.setInt(1, project_id);
		rs=ps.executeQuery();
		// columnLength must match the number of columns in fields: with ",value3,value7" and
		// columnLength 2, property[0] holds value3 (result column 2) and property[1] holds value7
		// (column 3); a larger length asks for a column that does not exist and the driver throws
		// SQLException.
		while(rs.next()){
			String[] property=new String[columnLength];
			for(int i=0;i<columnLength;i++){
				property[i]=rs.getString(i+2);
			}
			resultMap.put(rs.getInt(1), property);
		}
		
		closeResources(rs, ps, connection, session);
		return resultMap;
	}

	/**
	 * Reads the status history of every bug in result and passes each history row to that bug's
	 * setHistoryList, newest change first.
	 */
	@SuppressWarnings("unchecked")
	public void flushRows(List result, Integer project_id) throws SQLException {
		Session session=openSession();
		Connection connection=session.connection();
		
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			// One prepared statement is built once and re-executed per bug with a different bug_Id
			// parameter.
			ps=connection.prepareStatement(new StringBuilder("select username,new_status,date_modified from ")
					.append(describe(project_id)).append(".Bug_History_Remark a where a.bug_Id=?")
					.append(" order by date_modified desc").toString());
			
			for(Iterator<BugTable> iterator=result.iterator();iterator.hasNext();){
				BugTable bt=iterator.next();
				ps.setInt(1, bt.getId());
				rs=ps.executeQuery();
				while(rs.next()){
					BugHistoryRemark bhr=new BugHistoryRemark();
					bhr.setUsername(rs.getString(1));
					bhr.setNewStatus(rs.getString(2));
					bhr.setDateModified(CommonUtils.formatDateTime(rs.getDate(3)));
					bt.setHistoryList(bhr);
				}
				// Parameters are cleared before the next bug so no bound value is carried over.
				ps.clearParameters();
			}
		}finally{
			closeResources(rs, ps, connection, session);
		}
	}
	
	/**
	 * Finds the bug next to bugId in bug_new_id order within the bean's filters: the previous one
	 * when type is 1, the following one for any other value, or null when none exists.
	 */
	public BugTable findBugTable(QueryParameterBean bean, Integer bugId, Integer type, Integer project_id) throws SQLException {
		BugTable bt=null;
		Session session=null;
		StringBuffer sqlBuff=new StringBuffer();
		if((bean.flag==7)&&((bean.person_Id==null)||(bean.person_Id.length<=0))){
			sqlBuff.append("select b.* from ").append(describe(project_id)).append(".bug_table b")
				   .append(" where 1 = 1");
		}else {
			sqlBuff.append("select b.* from ").append(describe(project_id)).append(".bug_table b,")
				   .append(describe(project_id)).append(".user_table u")
				   .append(" where 1 = 1");
		}
		
		try {
			session=openSession();
			sqlBuff=appendFilterConditions(sqlBuff,bean);
			// Example with bugId 40: type 1 gives "bug_new_id<40 order by bug_new_id desc limit
			// 1", returning 39 if present; otherwise "bug_new_id>40 order by bug_new_id asc limit
			// 1". A null type throws NullPointerException when unboxed for the comparison.
			if(type==1){
				sqlBuff.append(" and bug_new_id<").append(bugId);
				sqlBuff.append(" order by bug_new_id desc limit 1");
			}else {
				sqlBuff.append(" and bug_new_id>").append(bugId);
				sqlBuff.append(" order by bug_new_id asc limit 1");
			}
			
			bt=(BugTable)session.createSQLQuery(sqlBuff.toString()).addEntity(BugTable.class).uniqueResult();
		}finally{
			closeSession(session);
		}
		return bt;
	}

	/**
	 * Counts the bugs that the same FROM choice and filters as queryRecords would select, with
	 * other appended right after "where 1 = 1".
	 */
	public Integer countRecords(QueryParameterBean bean, String other,
			Integer project_id)
			throws SQLException {
		Session session=null;
		Connection connection=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		Integer count=0;
		
		StringBuffer sqlBuffer=new StringBuffer();
		
		if((bean.flag==7)&&((bean.person_Id==null)||(bean.person_Id.length<=0))){
			sqlBuffer.append("select count(*) from ").append(describe(project_id)).append(".bug_table b")
					 .append(" where 1 = 1");
		}else{
			sqlBuffer.append("select count(*) from ").append(describe(project_id)).append(".bug_table b,")
					 .append(describe(project_id)).append(".user_table u").append(" where 1 = 1");
		}
		// other comes before the bean filters here, unlike extJoinOn in queryRecords, so it too
		// must begin with " and".
		sqlBuffer.append(other);
		try {
			sqlBuffer=appendFilterConditions(sqlBuffer, bean);
			sqlBuffer=appendOrder(sqlBuffer, bean);
			log.debug(sqlBuffer.toString());
			
			session=openSession();
			connection=session.connection();
			ps=connection.prepareStatement(sqlBuffer.toString());
			rs=ps.executeQuery();
			// When the query returns no row the count stays 0.
			if(rs.next())
				count=rs.getInt(1);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeResources(rs, ps, connection, session);
		}
		return count;
	}
	
	/**
	 * Appends the bean's filters to sqlBuf and returns the same buffer; a null bean adds nothing.
	 * Flags 1 to 5 and 8 to 10 expect the caller to have put user_table u in the FROM list.
	 */
	public StringBuffer appendFilterConditions(StringBuffer sqlBuf, QueryParameterBean bean) {
		
		if(bean!=null){
			// A project id of zero or below is turned into "b.project_id = 0" rather than dropping
			// the project condition.
			if(bean.current_project_id>0){
				sqlBuf.append(" and b.project_id = ").append(bean.current_project_id);
			}else {
				sqlBuf.append(" and b.project_id = 0");
			}
			
			sqlBuf=appendDateAndStatusFilter(sqlBuf, bean);
			
			// Flag values without a case here, such as 6, add no person or status filter.
			switch(bean.flag){
			case 1: //搜索我报告的问题
				// With person ids, only bugs reported by my_id whose reporter is also in the id
				// list are kept; without them, the reporter must be my_id, and nothing is added
				// when my_id is null or empty.
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){ 
					sqlBuf.append(" and b.reporter_id=u.id and b.reporter_id=").append(quote(bean.my_id))
						  .append(" and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					// Each id is written as a quoted value followed by a comma and the last comma
					// is removed, so ids {"4","9"} become "u.id in ('4','9')".
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(")");
				}else if(!(bean.my_id==null || "".equals(bean.my_id))&& bean.flag != 7){
					sqlBuf.append(" and b.reporter_id=u.id and u.id=").append(quote(bean.my_id)).append(" ");
				}
				break;
			case 2: //搜索由我处理的问题
				// With person ids, u is joined on the reporter and handler_id must equal my_id;
				// without them, u is joined on the handler and must be my_id.
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id=u.id and handler_id= ").append(quote(bean.my_id))
						  .append(" and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(")");
				}else {
					sqlBuf.append(" and b.handler_id=u.id and u.id=").append(quote(bean.my_id)).append(" ");
				}
				break;
			case 3: //搜索最近三天提交的问题
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(")");
				}else {
					// The three-day window uses TO_DAYS and NOW, and it applies only when no
					// person ids are given; with ids the case filters by reporter alone.
					sqlBuf.append(" and b.handler_id=u.id and TO_DAYS(NOW()) - TO_DAYS(b.date_submitted) <=3 ");
				}
				break;
			case 4:
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(")");
				}else {
					// In cases 4 and 5 the status condition (status 8, or status 1) is added only
					// when no person ids are given.
					sqlBuf.append(" and b.status in (8) and b.reporter_id=u.id ");
				}
				break;
			case 5:
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(")");
				}else {
					sqlBuf.append(" and b.status=1 and b.reporter_id=u.id ");
				}
				break;
			case 7: //所有查询条件
				// Flag 7 never references u: it filters by reporter id only when person ids are
				// present and adds nothing otherwise.
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(")");
				}
				break;
			case 8:
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					// Cases 8, 9 and 10 add their status condition in both branches, after the id
					// list or alone.
					sqlBuf.append(") and b.status=5");
				}else {
					sqlBuf.append(" and b.reporter_id=u.id and b.status=5");
				}
				break;
			case 9:
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(") and b.status=3");
				}else {
					sqlBuf.append(" and b.reporter_id=u.id and b.status=3");
				}
				break;
			case 10:
				if((bean.person_Id!=null)&&(bean.person_Id.length>0)){
					sqlBuf.append(" and b.reporter_id=u.id and u.id in (");
					for(int i=0;i<bean.person_Id.length;i++)
						sqlBuf.append(quote(bean.person_Id[i])).append(",");
					sqlBuf.deleteCharAt(sqlBuf.length()-1);
					sqlBuf.append(") and (b.status=1 or b.status=7)");
				}else {
					sqlBuf.append(" and b.reporter_id=u.id and (b.status=1 or b.status=7)");
				}
				break;
			}
		}
		return sqlBuf;
	}
	
	/**
	 * Adds the optional alias, submission date and status filters; a null or empty field adds
	 * nothing.
	 */
	private StringBuffer appendDateAndStatusFilter(StringBuffer sqlBuf,QueryParameterBean bean){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		
		if(bean!=null){
			if(bean.bug_id != null && !"".equals(bean.bug_id)){
				// The bug_id text is matched anywhere in the alias, so "12" also matches aliases
				// containing "112" or "120".
				sqlBuf.append(" and b.alias like ").append(quote("%"+bean.bug_id+"%"));
			}
			
			// Both bounds are exclusive and are compared with the quoted text as given, with no
			// date parsing here.
			if(bean.beginTime!=null&&!"".equals(bean.beginTime)){
				sqlBuf.append(" and date_submitted > ").append(quote(bean.beginTime));
			}
			if(bean.endTime!=null&&!"".equals(bean.endTime)){
				sqlBuf.append(" and date_submitted < ").append(quote(bean.endTime));
			}
			// A statusId of "0" or empty means any status; any other text must parse as an int, or
			// NumberFormatException is thrown.
			if(bean.statusId!=null&&!"0".equals(bean.statusId)&&!"".equals(bean.statusId)){
				sqlBuf.append(" and status =").append(Integer.parseInt(bean.statusId));
			}
				
		}
		return sqlBuf;
	}

	/**
	 * Adds one ORDER BY clause chosen by orderType, with orderStatus choosing the direction.
	 */
	private StringBuffer appendOrder(StringBuffer sqlBuf,QueryParameterBean bean){
		//orderType为-1时,默认按日期由新到旧排序
		if("-1".equals(bean.orderType)){
			sqlBuf.append(" order by b.date_submitted desc");
		}else{
			// Any value other than "-1" must parse as an int, so a null or non-numeric orderType
			// throws NumberFormatException.
			int order=Integer.parseInt(bean.orderType);
			String direction=orderDirection(bean.orderStatus);
			// Codes outside 0 to 3 add no ORDER BY at all; code 0 breaks ties between equal
			// severities by newest submission date.
			switch(order){
				case 0: sqlBuf.append(" order by b.severity ").append(direction).append(", b.date_submitted desc");break;	//按问题严重性降序或升序排序
				case 1: sqlBuf.append(" order by b.date_submitted ").append(direction);break;	//按发现日期降序或升序排序
				case 2: sqlBuf.append(" order by b.last_updated ").append(direction);break;	//按修改日期降序或升序排序
				case 3: sqlBuf.append(" order by b.priority ").append(direction);break;	//按处理优先级降序或升序排序
			}
		}
		return sqlBuf;
	}

	/**
	 * Returns "desc" only for "desc" in any case with surrounding spaces removed; everything else,
	 * including null (which String.valueOf turns into "null"), gives "asc", so the ORDER BY
	 * receives one of exactly two keywords.
	 */
	private static String orderDirection(Object orderStatus){
		return "desc".equalsIgnoreCase(String.valueOf(orderStatus).trim())?"desc":"asc";
	}

	/**
	 * Wraps the value in single quotes after doubling each backslash and each single quote, so
	 * it's becomes 'it''s' and a\b becomes 'a\\b'; a null value becomes the text 'null'.
	 */
	private static String quote(Object value){
		String text=String.valueOf(value);
		return "'"+text.replace("\\", "\\\\").replace("'", "''")+"'";
	}

	/**
	 * Looks up the user names for four ids in the order reporter, submitter, processor, modifier,
	 * and returns them in a four-slot array in that same order.
	 */
	public String[] buildIdArray(Integer[] ids, Integer project_id)
			throws SQLException {
		String[] userNames={"", "", "", ""};
		Session session=null;
		try {
			session=openSession();
			// ids must have at least four elements; a null id becomes 0, and its slot stays ""
			// unless a user with id 0 exists.
			int reporter_id=ids[0]==null?0:ids[0];
			int submited_id=ids[1]==null?0:ids[1];
			int processor_id=ids[2]==null?0:ids[2];
			int modify_id=ids[3]==null?0:ids[3];
			
			StringBuffer queryBuffer=new StringBuffer("select id,username from ");
			queryBuffer.append(describe(project_id)).append(".user_table where id in (")
					   .append(reporter_id).append(",").append(submited_id).append(",")
					   .append(processor_id).append(",").append(modify_id).append(")");
			
			List result=session.createSQLQuery(queryBuffer.toString()).list();
			if(result!=null&&result.size()>0){
				//返回结果为[id,username]
				int size=result.size();
				// Every slot whose id matches the row is filled, so if reporter and submitter are
				// both 5, one returned row fills slots 0 and 1; slots whose id returns no row keep
				// "".
				for(int i=0;i<size;i++){
					Object[] rel=(Object[])result.get(i);
					int id=Integer.parseInt(rel[0].toString());
					String username=rel[1].toString();
					
					if(id==reporter_id){userNames[0]=username;}
					if(id==submited_id){userNames[1]=username;}
					if(id==processor_id){userNames[2]=username;}
					if(id==modify_id){userNames[3]=username;}
				}
			}
		}finally{
			closeSession(session);
		}
		return userNames;
	}

	/**
	 * Runs a caller-built native query mapped to BugTable; here queryFlag 0 returns every row and
	 * any other value returns one page, the opposite of queryRecords.
	 */
	@SuppressWarnings("unchecked")
	public List splitQuery(StringBuffer sql, int queryFlag, Integer pageIndex, 
			Integer pageSize) throws Exception {
		Session session=null;
		List result=null;
		log.info(sql.toString());
		try{
			session=openSession();
			Query query=session.createSQLQuery(sql.toString()).addEntity(BugTable.class);
			
			// The page starts at (pageIndex-1)*pageSize, so pageIndex and pageSize must be
			// non-null when paging or unboxing throws NullPointerException.
			if(queryFlag==0){
				result=query.list();
			}else{
				result=query.setFirstResult((pageIndex-1)*pageSize).setMaxResults(pageSize).list();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(session);
		}
		return result;
	}

	/**
	 * Selects bugs of the project that have a row in custom_field_value_table with the same bug id
	 * and project, newest submission first, with the same queryFlag meaning as splitQuery.
	 */
	@SuppressWarnings("unchecked")
	public List paginateQuery(String keyword, int queryFlag, Integer pageIndex,
			Integer pageSize, Integer project_id) throws Exception {
		Session session=null;
		List result=null;
		
		try {
			StringBuffer sqlBuffer=new StringBuffer();
			// keyword is inserted after the project condition and before the ORDER BY, so it must
			// begin with " and" to extend the WHERE clause.
			sqlBuffer.append("select b.* from ").append(describe(project_id)).append(".bug_table b ")
					 .append("inner join ").append(describe(project_id)).append(".custom_field_value_table c ")
					 .append("on b.id= c.bug_id and b.project_id = c.project_id ")
					 .append("where b.project_Id=").append(project_id).append(keyword)
					 .append(" order by b.date_submitted desc");
			log.info(sqlBuffer.toString());
			
			session=openSession();
			Query query=session.createSQLQuery(sqlBuffer.toString()).addEntity(BugTable.class);
			
			if(queryFlag==0){
				result=query.list();
			}else{
				result=query.setFirstResult((pageIndex-1)*pageSize).setMaxResults(pageSize).list();
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(session);
		}
		return result;
	}

	/**
	 * Runs a caller-built query expected to return at most one bug; null means no row, and more
	 * than one row makes Hibernate's uniqueResult throw.
	 */
	public BugTable parseBugTable(StringBuffer sql) throws Exception {
		Session session=null;
		BugTable bt=null;
		log.info(sql.toString());
		try {
			session=openSession();
			bt=(BugTable)session.createSQLQuery(sql.toString()).addEntity(BugTable.class).uniqueResult();
		}catch(Exception e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(session);
		}
		return bt;
	}

	/**
	 * Returns the first column of the first row as an int, which suits a count(*) query; with no
	 * row the result is 0.
	 */
	public Integer countQueryResults(StringBuffer sql) throws Exception {
		Session session=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		Connection connection=null;
		Integer count=0;
		log.info(sql.toString());
		try {
			session=openSession();
			connection=session.connection();
			
			ps=connection.prepareStatement(sql.toString());
			rs=ps.executeQuery();
			if(rs.next()){
				count=rs.getInt(1);
			}
		}catch(Exception e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeResources(rs, ps, connection, session);
		}
		return count;
	}

	/**
	 * Returns the description stored in bug_text_table for bugId, or "" when there is no row.
	 */
	public String buildWhereClause(Integer bugId, Integer project_id)
			throws Exception {
		Session session=null;
		try{
			session=openSession();
			// Hibernate numbers native-query positional parameters from 0, so index 0 binds the
			// single ? in this statement.
			BugTextTable btt=(BugTextTable)session.createSQLQuery(
					new StringBuilder("select * from ").append(describe(project_id))
					.append(".bug_text_table where id = ?").toString())
					.addEntity(BugTextTable.class).setInteger(0, bugId).uniqueResult();
			if(btt==null){
				return "";
			}else{
				return btt.getDescription();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(session);
		}
	}

	/**
	 * Finds bugs of the JSON projectId filtered by optional name text, summary text and
	 * comma-separated bug_new_id values; every field is read with getString, so bugName, summary
	 * and ID must all be present, with "" meaning no filter.
	 */
	@SuppressWarnings("unchecked")
	public List queryByJson(JSONObject properties, Integer project_id) throws SQLException {
		List result=null;
		Session session=null;
		//按占位符顺序保存的查询参数
		List<String> params=new ArrayList<String>();
		StringBuffer queryBuffer=new StringBuffer();
		queryBuffer.append("select b.* from ").append(describe(project_id)).append(".bug_table b where project_id = ")
			   .append(properties.getInt("projectId"));
		if(!("".equals(properties.getString("bugName")))){
			queryBuffer.append(" and alias like ?");
			params.add("%"+properties.getString("bugName")+"%");
		}
		if(!("".equals(properties.getString("summary")))){
			queryBuffer.append(" and summary like ?");
			params.add("%"+properties.getString("summary")+"%");
		}

		// IDs "3,5,8" give " and (bug_new_id = ? or bug_new_id = ? or bug_new_id = ?)", while a
		// single id gets no parentheses; each piece is added to params as text, spaces included.
		if(!("".equals(properties.getString("ID")))){
			String ids[]=properties.getString("ID").split(",");
			for(int i=0;i<ids.length;i++){
				if(i==0&&ids.length==1){
					queryBuffer.append(" and bug_new_id = ?");
				}else if(i==0&&ids.length>1){
					queryBuffer.append(" and (bug_new_id = ?");
				}else {
					if(i==(ids.length-1)){
						queryBuffer.append(" or bug_new_id = ?)");
					}else{
						queryBuffer.append(" or bug_new_id = ?");
					}
				}
				params.add(ids[i]);
			}
		}
		try {
			session=openSession();
			Query query=session.createSQLQuery(queryBuffer.toString()).addEntity(BugTable.class);
			// Parameters are bound as strings from index 0 in the same order their placeholders
			// were appended.
			for(int i=0;i<params.size();i++){
				query.setString(i, params.get(i));
			}
			result=query.list();
		}finally{
			closeSession(session);
		}
		return result;
	}

	/**
	 * Merges several bugs into the first one in bugIdArr: it writes the new summary and
	 * description to that bug and sets project_id to -1 on every other listed bug, all in one
	 * transaction.
	 */
	public void executeJsonQuery(JSONObject jsonObj, Integer project_id) throws Exception {
		Session session=openSession();
		Connection connection=session.connection();
		PreparedStatement ps=null;
		
		JSONArray jsonArray=jsonObj.getJSONArray("bugIdArr");
		String updateBugTableSQL=new StringBuilder("update ").append(describe(project_id))
								 .append(".bug_table set summary = ? where project_id = ? and id = ?").toString();
		String updateBugTextTableSQL=new StringBuilder("update ").append(describe(project_id))
								 	 .append(".bug_text_table set description = ? where id = ?").toString();
		String updateForChangeSQL=new StringBuilder("update ").append(describe(project_id))
					   			  .append(".bug_table set project_id = -1 where project_id = ? and id = ?").toString();	
		try {
			// Auto-commit is turned off so the updates and the batch commit together or are rolled
			// back together.
			connection.setAutoCommit(false);
			
			ps=connection.prepareStatement(updateBugTableSQL);
			ps.setString(1,jsonObj.getString("summary"));   //更新第一个缺陷的标题
			ps.setInt(2, jsonObj.getInt("projectId"));
			ps.setInt(3, jsonArray.getInt(0));
			ps.executeUpdate();
			
			ps=connection.prepareStatement(updateBugTextTableSQL);
			ps.setString(1, jsonObj.getString("description"));  //更新第一个缺陷的描述信息
			ps.setInt(2, jsonArray.getInt(0));
			ps.executeUpdate();
			
			// Bugs after the first are moved out of the project by a single batch of updates; with
			// only one id no batch is run.
			if(jsonArray.size()>1){
				ps=connection.prepareStatement(updateForChangeSQL);
				for(int i=1;i<jsonArray.size();i++){
					ps.setInt(1, jsonObj.getInt("projectId"));
					ps.setInt(2, jsonArray.getInt(i));
					ps.addBatch();
				}
				ps.executeBatch();
			}
			
			connection.commit();
		}catch(Exception e){
			// Any failure, including an empty bugIdArr when getInt(0) is read, rolls back every
			// update made so far and is rethrown.
			connection.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(session);
		}
	}

	/**
	 * Saves one new history remark per JSON element in result, each taking bug_table_id and
	 * bug_text_table_remark from the element and the given project and user, inside one
	 * transaction.
	 */
	public void appendRows(List result, int project_id, String username) {
		Session session=null;
		Transaction tran=null;
		BugHistoryRemark bhr=null;
		try {
			// The session comes from HibernateSessionFactory.getSession rather than openSession,
			// though it is released through closeSession like the others.
			session=HibernateSessionFactory.getSession();
			tran=session.beginTransaction();
			
			for(int i=0;i<result.size();i++){	
				JSONObject tempObj=(JSONObject)result.get(i);
				bhr=new BugHistoryRemark();
				bhr.setBugId(tempObj.getInt("bug_table_id"));
				bhr.setDateModified(CommonUtils.currentDateTimeString());
				bhr.setProjectId(project_id);
				bhr.setRemark(tempObj.getString("bug_text_table_remark"));
				bhr.setUsername(username);
				// Each remark gets the same fixed new-status text and the current date-time
				// string.
				bhr.setNewStatus("新建");
				session.save(bhr);
				// Flushing after every save sends each insert right away; the commit comes only
				// after all elements are saved, so an exception midway leaves nothing committed.
				session.flush();
			}
			
			tran.commit();
		}finally{
			if(session!=null) closeSession(session);
		}
	}

	/**
	 * Builds the list of searchable fields for the query form: ten descriptors in a fixed order,
	 * each with a translated name, a type and the bug_table column it filters.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray fetchJsonRows(int projectId, String language) throws SQLException {
		JSONArray resultArray=new JSONArray();
		JSONObject temp=null;
		
		temp=new JSONObject();
		temp.put("name", LanguageBundle.translate("bugreportDao.bugName",language));
		// Text fields use type 1 and date fields type 2, stored as numbers, while the pick-list
		// descriptors further down store the string "3" and carry a value array of options.
		temp.put("type", 1);
		temp.put("column_name","alias");
		resultArray.add(temp);
		
		temp=new JSONObject();
		temp.put("name", "ID");
		temp.put("type", 1);
		temp.put("column_name","bug_new_id");
		resultArray.add(temp);

		temp=new JSONObject();
		temp.put("name", LanguageBundle.translate("bugreportDao.createDate",language));
		temp.put("type", 2);
		temp.put("column_name", "date_submitted");
		resultArray.add(temp);
		
		temp=new JSONObject();
		temp.put("name", LanguageBundle.translate("bugreportDao.lastModifyDate",language));
		temp.put("type", 2);
		temp.put("column_name", "last_updated");
		resultArray.add(temp);
		

		Session session=openSession();	
		Connection connection=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		
		JSONObject severityObj=new JSONObject();
		JSONArray severityArray=new JSONArray();
		// Severity, priority and status options come from the same tx_pklistmemo table, selected
		// by plname.
		ps=connection.prepareStatement(
				new StringBuilder("SELECT plname,tx_value,tx_desc from ")
				.append(describe(projectId))
				.append(".tx_pklistmemo where plname = 'bug_table_severity'").toString()
		);
		
		rs=ps.executeQuery();
		severityObj.put("name",LanguageBundle.translate("bugreportDao.ponderance",language));
		severityObj.put("type","3");
		// Each option shows tx_desc as its key and submits tx_value as its value.
		while(rs.next()){
			temp=new JSONObject();
			temp.put("key", rs.getString("tx_desc"));
			temp.put("value", rs.getString("tx_value"));
			severityArray.add(temp);
		}
		severityObj.put("value",severityArray);
		severityObj.put("column_name", "severity");
		resultArray.add(severityObj);
		ps.close();
		rs.close();
		
		JSONObject priorityObj=new JSONObject();
		JSONArray priorityArray=new JSONArray();
		ps=connection.prepareStatement(
				new StringBuilder("SELECT plname,tx_value,tx_desc from ")
				.append(describe(projectId))
				.append(".tx_pklistmemo where plname = 'bug_table_priority'").toString()
		);
		rs=ps.executeQuery();
		priorityObj.put("name", LanguageBundle.translate("bugreportDao.priority",language));
		priorityObj.put("type", "3");
		while(rs.next()){
			temp=new JSONObject();
			temp.put("key", rs.getString("tx_desc"));
			temp.put("value", rs.getString("tx_value"));
			priorityArray.add(temp);
		}
		priorityObj.put("value", priorityArray);
		priorityObj.put("column_name", "priority");
		
		resultArray.add(priorityObj);
		ps.close();
		rs.close();
		
		JSONObject statusObj=new JSONObject();
		JSONArray statusArray=new JSONArray();
		ps=connection.prepareStatement(
				new StringBuilder("SELECT plname,tx_value,tx_desc from ").append(describe(projectId))
				.append(".tx_pklistmemo where plname = 'bug_table_status'").toString()
		);
		rs=ps.executeQuery();
		statusObj.put("name", LanguageBundle.translate("bugreportDao.state",language));
		statusObj.put("type", "3");
		while(rs.next()){
			temp=new JSONObject();
			temp.put("key", rs.getString("tx_desc"));
			temp.put("value", rs.getString("tx_value"));
			statusArray.add(temp);
		}
		statusObj.put("value", statusArray);
		statusObj.put("column_name", "status");
		resultArray.add(statusObj);
		ps.close();
		rs.close();
		
		JSONObject categoryObj=new JSONObject();
		JSONObject categoryObj2=new JSONObject();
		JSONArray categoryArray=new JSONArray();
		ps=connection.prepareStatement(
				new StringBuilder("select category_id, user_id, category from ")
				.append(describe(projectId))
				.append(".project_category_table where project_id = ?").toString()
		);
		ps.setInt(1, projectId);
		rs=ps.executeQuery();
		categoryObj.put("name",LanguageBundle.translate("bugreportDao.classify",language));
		categoryObj.put("type", "3");
		// The category list starts with a "not chosen" option whose key and value are the same
		// translated text, followed by each category name used as both key and value.
		categoryObj2.put("key", LanguageBundle.translate("bugreportDao.notChoose",language));
		categoryObj2.put("value", LanguageBundle.translate("bugreportDao.notChoose",language));
		categoryArray.add(categoryObj2);
		while(rs.next()){
			temp=new JSONObject();
			temp.put("key", rs.getString("category"));
			temp.put("value", rs.getString("category"));
			categoryArray.add(temp);
		}
		categoryObj.put("value",categoryArray);
		categoryObj.put("column_name", "category");
		resultArray.add(categoryObj);
		ps.close();
		rs.close();
		
		JSONObject userObj1=new JSONObject();
		JSONObject userObj2=new JSONObject();
		JSONArray userArray=new JSONArray();
		ps=connection.prepareStatement(
				new StringBuilder("select u.id,u.username from ")
				.append(describe(projectId))
				.append(".user_table as u inner join ").append(describe(projectId))
				.append(".project_user_list_table as p on u.id = p.user_id ")
				.append("where p.project_id = ?").toString()
		);
		ps.setInt(1, projectId);
		rs=ps.executeQuery();
		userObj1.put("name", LanguageBundle.translate("bugreportDao.submit",language));
		userObj1.put("type", "3");
		userObj2.put("name", LanguageBundle.translate("bugreportDao.processors",language));
		userObj2.put("type", "3");
		// One user list, with the user name as key and the id as value, is read once and put under
		// both the reporter_id and the handler_id descriptors.
		while(rs.next()){
			temp=new JSONObject();
			temp.put("key", rs.getString("u.username"));
			temp.put("value", rs.getString("u.id"));
			userArray.add(temp);
		}
		userObj1.put("value",userArray);
		userObj1.put("column_name", "reporter_id");
		userObj2.put("value", userArray);
		userObj2.put("column_name", "handler_id");
		resultArray.add(userObj1);
		resultArray.add(userObj2);
		
		closeResources(rs, ps, connection, session);
		return resultArray;
	}

	/**
	 * Returns the fk_req_id reached from the bug through allcase and tc_req_scene, or 0 when the
	 * bug has no such chain.
	 */
	public int sumRows(int bug_id, int projectId) throws Exception {
		int ret = 0;
		Session session = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			connection = session.connection();
			StringBuffer sb = new StringBuffer();
			// The inner joins follow bug_table.fk_case_id to allcase, then allcase.fk_scene_id to
			// tc_req_scene, with the project id required to match at every step.
			sb.append("select fk_req_id from " + describe(projectId) + ".tc_req_scene tr");
			sb.append(" inner join " + describe(projectId) + ".allcase ac on tr.pk_id = ac.fk_scene_id and tr.project_id = ac.project_id");
			sb.append(" inner join " + describe(projectId) + ".bug_table bt on ac.pk_id = bt.fk_case_id and ac.project_id = bt.project_id");
			sb.append(" where bt.project_id = ? and id = ?");
			
			ps = connection.prepareStatement(sb.toString());
			
			ps.setInt(1, projectId);
			ps.setInt(2, bug_id);
			rs = ps.executeQuery();
			// Only the first matching row is used.
			if (rs.next()) {
				ret = rs.getInt(1);
			}
		} catch (Exception ex) {
			connection.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeResources(rs, ps, connection, session);
		}

		return ret;
	}

	/**
	 * Returns the requirement rqid linked to the bug as text, or "0" when the bug is missing or
	 * any link in the chain is empty.
	 */
	public String buildRowKey(int bug_id, Integer projectId) throws SQLException {
		String ret = "0";
		Session session = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			connection = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select rr.rqid from  " + describe(projectId)
					+ ".bug_table b ");
			sb.append("\tleft join  " + describe(projectId)
					+ ".allcase ac on b.fk_case_id=ac.pk_id ");
			sb.append("\tleft join  " + describe(projectId)
					+ ".tc_req_scene rs on ac.fk_scene_id = rs.pk_id ");
			sb.append("\tleft join  " + describe(projectId)
					+ ".requirement rr on rs.fk_req_id = rr.rqid "
					+ " where 1 = 1 and b.id=?");
			
			ps = connection.prepareStatement(sb.toString());

			ps.setInt(1, bug_id);
			rs = ps.executeQuery();

			if (rs.next()) {
				// The left joins keep the bug row even when no requirement matches, leaving rqid
				// null, which is returned as "0".
				ret = rs.getString(1) == null ? "0": rs.getString(1);
			}
		} catch (Exception e) {
			connection.rollback();
			log.error(e.getMessage());
			// The rethrown exception is caught at once, so errors are logged and printed and the
			// method returns ret instead of throwing.
			try{
				throw e;
			}catch (Exception e1) {
				e1.printStackTrace();
				return ret;
			}
		} finally {
			closeResources(rs, ps, connection, session);
		}
		return ret;
	}

	/**
	 * Lists the test plans of type 1 for the JSON projectId, ordered by tier, as TestPlan objects
	 * with only pk_id and name set.
	 */
	@SuppressWarnings("unchecked")
	public List listByJsonFilter(JSONObject jsonObj) throws SQLException {
		int projectId = jsonObj.getInt("projectId");
		Session session = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List result = new ArrayList();
		try{
			session = openSession();
			connection = session.connection();
			StringBuffer sb = new StringBuffer();
			// The schema name is written here as testcenter_ followed by the project id, not taken
			// from describe.
			sb.append("select t1.pk_id,t1.name,t1.tier,t1.planType from testcenter_"+projectId+".testplan t1 where t1.planType=1 and t1.project_id =? order by tier");
			ps = connection.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				TestPlan tp = new TestPlan();
				tp.setPkId(rs.getInt(1));
				tp.setPlanName(rs.getString(2));
				result.add(tp);
			}
			return result;
		}catch(Exception e){
			connection.rollback();
			log.error(e.getMessage());
			// As in buildRowKey, the rethrow is caught immediately, so a failure returns whatever
			// plans were collected so far.
			try{
				throw e;
			}catch (Exception e1) {
				e1.printStackTrace();
				return result;
			}
		}
		finally {
			closeResources(rs, ps, connection, session);
		}
	}

	/**
	 * Finds the type 2 plans directly under the plan given by the JSON id, using the tier text: a
	 * child's tier is the parent's tier followed by exactly three characters.
	 */
	@SuppressWarnings("unchecked")
	public List listByJsonSort(JSONObject jsonObj) throws SQLException {
		int projectId = jsonObj.getInt("projectId");
		int pk_id = jsonObj.getInt("id");
		String tier = "";
		Session session = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List result = new ArrayList();
		try{
			session = openSession();
			connection = session.connection();
			StringBuffer sb1 = new StringBuffer();
			sb1.append("select t1.tier from testcenter_"+projectId+".testplan t1 where t1.planType=1 and t1.project_id =? and pk_id=?");
			ps = connection.prepareStatement(sb1.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, pk_id);
			rs = ps.executeQuery();
			// If several rows match, the last one's tier is kept; if none match, tier stays "".
			while(rs.next()){
				tier = rs.getString(1);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("select t1.pk_id,t1.name from testcenter_"+projectId+".testplan t1 where t1.planType=2 and t1.project_id =? and tier like ?");
			ps = connection.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			// Each underscore in LIKE matches exactly one character, so tier "001" gives "001___",
			// which matches "001002" but neither "001" nor "001002003"; an empty tier matches any
			// three-character tier.
			ps.setString(2, tier+"___");
			rs = ps.executeQuery();
			while(rs.next()){
				TestPlan tp = new TestPlan();
				tp.setPkId(rs.getInt(1));
				tp.setPlanName(rs.getString(2));
				result.add(tp);
			}
			return result;
		}catch(Exception e){
			connection.rollback();
			log.error(e.getMessage());
			try{
				throw e;
			}catch (Exception e1) {
				e1.printStackTrace();
				return result;
			}
		}
		finally {
			closeResources(rs, ps, connection, session);
		}
	}

	/**
	 * Lists the cycles of the plan given by the JSON id from plan_cycle, wrapping each pk_id and
	 * name in a TestPlan; projectId only selects the schema.
	 */
	@SuppressWarnings("unchecked")
	public List listByJsonGroup(JSONObject jsonObj) throws SQLException {
		int projectId = jsonObj.getInt("projectId");
		int pk_id = jsonObj.getInt("id");
		String tier = "";
		Session session = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List result = new ArrayList();
		try{
			session = openSession();
			connection = session.connection();
			StringBuffer sb = new StringBuffer();
			// Cycles are selected by Plan_Id alone, with no project_id condition, and are returned
			// in whatever order the database gives.
			sb.append("select t1.pk_id,t1.name from testcenter_"+projectId+".plan_cycle t1 where t1.Plan_Id=?");
			ps = connection.prepareStatement(sb.toString());
			ps.setInt(1, pk_id);
			rs = ps.executeQuery();
			while(rs.next()){
				TestPlan tp = new TestPlan();
				tp.setPkId(rs.getInt(1));
				tp.setPlanName(rs.getString(2));
				result.add(tp);
			}
			return result;
		}catch(Exception e){
			connection.rollback();
			log.error(e.getMessage());
			try{
				throw e;
			}catch (Exception e1) {
				e1.printStackTrace();
				return result;
			}
		}
		finally {
			closeResources(rs, ps, connection, session);
		}
	}

}
