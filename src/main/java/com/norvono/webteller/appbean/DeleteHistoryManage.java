/*
 * Counts and pages rows of the tc_delete_history table through native SQL on a Hibernate session.
 * Both getDeleteHistory overloads build the same WHERE clause from a project id and a map that
 * must hold objectName, startTime and endTime keys, binding the non-empty values as positional
 * string parameters. The paged overload also sorts newest first, and loads every id-to-name pair
 * from project_table so each row's project id can be shown as a name. It also turns the numeric
 * module column into a label from moduleNames.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.DeleteHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.classic.Session;

public class DeleteHistoryManage {

	/**
	 * Rows per page for the paged query: page n starts at offset (n - 1) * 13, so page 2 covers
	 * zero-based rows 13 to 25.
	 */
	private int pageSize = 13; 
	private final String[] filterChars = {"'", "%"};
	
	Logger logger = Logger.getLogger(DeleteHistoryManage.class);
	
	/**
	 * Display labels indexed by the stored module column, so a module value of 3 selects the
	 * fourth entry; any value outside 0 to 4 throws inside the row loop.
	 */
	private String[] moduleNames = {
			"测试计划",
			"测试需求",
			"测试组件",
			"测试用例",
			"测试集"};
	
	
	/**
	 * 统计指定项目中符合条件的删除记录数
	 * 
	 * @return
	 */
	public int getDeleteHistory(String projectID,Map map) {
		// Counts matches by fetching every matching row and taking the list size. A key missing
		// from the map makes toString throw NullPointerException before the try block is reached.
		Integer result = 0;
		Session session = null;
		StringBuffer strSql = new StringBuffer();
		List<String> params = new ArrayList<String>();
		strSql.append("SELECT t.module,t.name,t.created_user,t.created_date,t.project_id ");
		strSql.append("FROM tc_delete_history t ");
		// The constant true condition lets each optional filter be appended as " and ..." whether
		// or not an earlier one was added.
		strSql.append("where 1=1");
		// Parsed as an int before concatenation, so a non-numeric id throws NumberFormatException
		// before any session is opened. An id of 0 means all projects.
		if(Integer.parseInt(projectID)>0) {
			strSql.append(" and t.project_id=" + Integer.parseInt(projectID));
		}
		// An empty value skips the filter; otherwise it is wrapped in % wildcards, so abc matches
		// any name containing abc.
		if (!"".equals(map.get("objectName").toString())) {
			strSql.append(" and t.name like ?");
			params.add("%" + map.get("objectName") + "%");
		}
		if(!"".equals(map.get("startTime").toString())) {
			strSql.append(" and t.created_date >= ?");
			params.add(map.get("startTime").toString());
		}
		if(!"".equals(map.get("endTime").toString())) {
			strSql.append(" and t.created_date <= ?");
			params.add(map.get("endTime").toString());
		}
		try {
			session = (Session) HibernateSessionFactory.getSession();
			Query query = session.createSQLQuery(strSql.toString());
			// Hibernate positional parameters are zero-based, and params was filled in the same
			// order the placeholders were appended, so index i fills the i-th question mark.
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			List list = query.list();
			result = list.size();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return result;
	}
	
	/**
	 * 根据页码跟项目ID获取本页的记录
	 * @param pageNo 首页为1
	 * @return
	 */
	public List getDeleteHistory(int pageNo,String projectID,Map map) {
		// Applies the same filters as the count, plus newest-first ordering and a pageSize window.
		// On failure it returns whatever rows were built before the exception, possibly none.
		List<DeleteHistory> result = new ArrayList<DeleteHistory>();
		Session session = null;
		Connection conn = null ;
		PreparedStatement pstmt = null;
		ResultSet rs =null;
		StringBuffer strSql = new StringBuffer();
		List<String> params = new ArrayList<String>();
		strSql.append("SELECT t.module,t.name,t.created_user,t.created_date,t.project_id ");
		strSql.append("FROM tc_delete_history t ");
		strSql.append("where 1=1");
		//传入的项目ID=0时表示查询所有的项目
		if(Integer.parseInt(projectID)>0) {
			strSql.append(" and t.project_id=" + Integer.parseInt(projectID));
		}
		if (!"".equals(map.get("objectName").toString())) {
			strSql.append(" and t.name like ?");
			params.add("%" + map.get("objectName") + "%");
		}
		if(!"".equals(map.get("startTime").toString())) {
			strSql.append(" and t.created_date >= ?");
			params.add(map.get("startTime").toString());
		}
		if(!"".equals(map.get("endTime").toString())) {
			strSql.append(" and t.created_date <= ?");
			params.add(map.get("endTime").toString());
		}
		strSql.append(" order by t.created_date desc");
		try {
			session = (Session) HibernateSessionFactory.getSession();
			// The session's JDBC connection is used to cache every project id and name up front,
			// so each row's name is resolved from memory rather than by another query.
			conn = session.connection();
			Map projectMap=new HashMap();
			pstmt = conn.prepareStatement("SELECT id,name FROM project_table");
			rs = pstmt.executeQuery();
			while(rs.next()) {
				projectMap.put(rs.getInt(1), rs.getString(2));
			}
			Query query = session.createSQLQuery(strSql.toString());
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			// pageNo starts at 1: page 3 skips (3 - 1) * 13 = 26 rows and returns at most 13.
			query.setFirstResult((pageNo - 1) * pageSize);
			query.setMaxResults(pageSize);
			List list = query.list();
			DeleteHistory deletehis=null;
			Object obj = null;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// Each native SQL row arrives as an Object array in SELECT column order:
					// module, name, created_user, created_date, project_id.
					Object[] dh = (Object[]) list.get(i);
					deletehis=new DeleteHistory();
					if(dh[0] != null) {
						obj = dh[0];
						deletehis.setModelValue(moduleNames[Integer.parseInt(obj.toString())]);
					}
					if(dh[1] != null) {
						obj = dh[1];
						deletehis.setName(obj.toString());
					}
					if(dh[2] != null) {
						obj = dh[2];
						deletehis.setUsername(obj.toString());
					}
					if(dh[3] != null) {
						obj = dh[3];
						deletehis.setCreateDate(obj.toString());
					}
					if(dh[4] != null) {
						obj = dh[4];
						// The raw id object is the map key, so it must equal the Integer keys
						// stored from getInt. An id absent from project_table makes get return
						// null and toString throw.
						deletehis.setProjectName(projectMap.get(obj).toString());
					}
					result.add(deletehis);
				}
			}
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return result;
	}
	
	/**
	 * Standalone demonstration of stripping quote and percent characters with replaceAll, printing
	 * the string before and after.
	 */
	public static void main(String[] args) {
		String str = "abcd'123'%'13123213";
		System.out.println(".......str:" + str );
		String[] filterChars = {"'", "%"};
		for (int i = 0; i < filterChars.length; i++) {
			str = str.replaceAll(filterChars[i], "");
		}
		System.out.println(".......str:" + str );
	}
}
