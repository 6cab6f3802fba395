/*
 * Reads the deletion history of test objects from tc_delete_history, joined to project_table to
 * get each row's project name. Both methods use the schema "testcenter" when projectId is -1, and
 * otherwise the schema from describe(projectId). Both build the same WHERE clause from three
 * optional conditionMap keys: objectName, startTime and endTime. queryDeleteHistory returns one
 * page of DeleteHistory beans, and countDeleteHistory returns the total number of matching rows,
 * so the two filters must stay identical for paging totals to agree.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.DeleteHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.DeleteHistoryService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Function:删除记录DAO
 *
 */
public class DeleteHistoryDao extends UserScopedDao implements DeleteHistoryService {

	/**
	 * Runs plain JDBC on the connection of a Hibernate session, which is closed in finally. On any
	 * exception it prints the stack trace and returns the rows collected so far, often an empty
	 * list, instead of throwing.
	 */
	public List queryDeleteHistory(Map conditionMap, int pageIndex, int pageSize,
			String language, Integer projectId) throws SQLException {
		List list = new ArrayList();
		Session session = null;
		int index = 0;
		// The stored module code is a 1-based index into these translated labels, so the order
		// must match the codes: module 1 gives the testPlan label, 9 the testSet label.
		String[] moduleArr = { LanguageBundle.translate("deleteHistoryDAO.testPlan", language), LanguageBundle.translate("deleteHistoryDAO.testReq", language), LanguageBundle.translate("deleteHistoryDAO.testComp", language),
				LanguageBundle.translate("deleteHistoryDAO.testCase", language), LanguageBundle.translate("deleteHistoryDAO.dictionary", language), LanguageBundle.translate("deleteHistoryDAO.testDataPool", language), LanguageBundle.translate("deleteHistoryDAO.userRole", language), 
				LanguageBundle.translate("deleteHistoryDAO.sceneRun", language), LanguageBundle.translate("deleteHistoryDAO.testSet", language) };
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			// 获得connection
			Connection conn = session.connection();
			// 定义sql对象
			PreparedStatement stmt = null;
			// 获得ResultSet对象
			ResultSet rs = null;
			// 起止行数=(页数-1)*每页大小
			int start = (pageIndex - 1) * pageSize;
			// 每页大小
			int limit = pageSize;
			// The same schema is used for both tables, so the join never crosses schemas.
			sql
					.append("SELECT t.module,t.created_user,t.created_date,t.name ,p.name as pname FROM ")
					.append((projectId==-1) ? "testcenter" : describe(projectId))
					.append(".tc_delete_history t inner join ")
					.append((projectId==-1) ? "testcenter" : describe(projectId))
					.append(".project_table p on t.project_id = p.id where 1=1");
			// Each filter is added only for a non-null, non-empty value, and it appends its "?"
			// and its parameter together, so placeholder positions and params indexes stay
			// aligned.
			if (conditionMap.get("objectName") != null
					&& !"".equals(conditionMap.get("objectName"))) {
				sql.append(" and t.name like ? ");
				// Wrapped in % for a substring match, so "plan" becomes "%plan%".
				params.add("%" + conditionMap.get("objectName") + "%");
			}
			if (conditionMap.get("startTime") != null
					&& !"".equals(conditionMap.get("startTime"))
					) {
				sql.append(" and t.created_date >= ?");
				params.add(conditionMap.get("startTime").toString());
			}
			if (conditionMap.get("endTime") != null
					&& !"".equals(conditionMap.get("endTime"))
					) {
				sql.append(" and t.created_date <= ?");
				params.add(conditionMap.get("endTime").toString());
			}
			// MySQL-style "limit offset,count": pageIndex 3 with pageSize 20 gives "limit 40,20",
			// which is rows 41 to 60 of the newest-first order.
			sql.append(" order by t.created_date desc").append(" limit ")
					.append(start).append(",").append(limit);
			stmt = conn.prepareStatement(sql.toString());
			for (int p = 0; p < params.size(); ++p) {
				// JDBC parameters are 1-based, hence p + 1.
				stmt.setString(p + 1, (String) params.get(p));
			}
			rs = stmt.executeQuery();
			// 解析ResultSet
			DeleteHistory deleteHistory = null;
			while (rs.next()) {
				deleteHistory = new DeleteHistory();
				index = rs.getInt("module");
				// For example, module 3 reads moduleArr[2], the testComp label.
				deleteHistory.setModelValue(moduleArr[index - 1]);
				deleteHistory.setUsername(rs.getString("created_user"));
				deleteHistory.setCreateDate(CommonUtils.stripExtension(rs
						.getString("created_date")));
				deleteHistory.setName(rs.getString("name"));
				deleteHistory.setProjectName(rs.getString("pname"));
				list.add(deleteHistory);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			if (session != null)
				session.close();
		}
		return list;
	}


	/**
	 * Uses the same FROM clause and filters as queryDeleteHistory, without the limit, through a
	 * Hibernate SQLQuery. The count is the size of the returned row list, and it stays 0 if an
	 * exception is caught.
	 */
	public int countDeleteHistory(Map conditionMap, Integer projectId)
			throws SQLException {
		Integer count = 0;
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			sql
					.append("SELECT t.module,t.name,t.created_user,t.created_date,p.name FROM ")
					.append((projectId==-1) ? "testcenter" : describe(projectId))
					.append(".tc_delete_history t inner join ")
					.append((projectId==-1) ? "testcenter" : describe(projectId))
					.append(".project_table p on t.project_id = p.id where 1=1");
			if (conditionMap.get("objectName") != null
					&& !"".equals(conditionMap.get("objectName"))) {
				sql.append(" and t.name like ? ");
				params.add("%" + conditionMap.get("objectName") + "%");
			}
			if (conditionMap.get("startTime") != null
					&& !"".equals(conditionMap.get("startTime"))
					) {
				sql.append(" and t.created_date >= ?");
				params.add(conditionMap.get("startTime").toString());
			}
			if (conditionMap.get("endTime") != null
					&& !"".equals(conditionMap.get("endTime"))
					) {
				sql.append(" and t.created_date <= ?");
				params.add(conditionMap.get("endTime").toString());
			}
			sql.append(" order by t.created_date desc");
			SQLQuery query = session.createSQLQuery(sql.toString());
			for (int p = 0; p < params.size(); ++p) {
				// Hibernate positional parameters are 0-based, unlike the JDBC loop in
				// queryDeleteHistory.
				query.setString(p, (String) params.get(p));
			}
			List list = query.list();
			count = list.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
		return count;
	}
}
