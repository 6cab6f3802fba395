/*
 * Pages and counts login_history rows, filtered by user or IP and by a login time range. Stored
 * usernames take the form "userId_suffix". The userName filter first looks up the user's id by
 * exact name, then matches either that id as a username prefix or the given text anywhere in the
 * IP. queryMapRows then turns each stored id back into a username for display, while countMapRows
 * applies the same filters to return the total.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.LoginHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.MapQueryService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class LoginHistoryDao extends UserScopedDao implements MapQueryService {

	/**
	 * Paging is done by Hibernate: pageIndex 2 with pageSize 10 means setFirstResult(10) and
	 * setMaxResults(10). On any exception it prints the stack trace and returns the rows built so
	 * far.
	 */
	@SuppressWarnings("unchecked")
	public List queryMapRows(Map conditionMap, int pageIndex, int pageSize,
			Integer projectId) throws SQLException {
		List list = new ArrayList();
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			int start = (pageIndex - 1) * pageSize;
			int limit = pageSize;
			sql
					.append("select * from login_history where 1=1 ");
			if (conditionMap.get("userName") != null
					&& !"".equals(conditionMap.get("userName"))) {
				// Exact-name lookup of the user id. If no user is found, the prefix is empty and
				// the pattern becomes just "\_%".
				Object obj = session.createSQLQuery(
						"select u.id from user_table u where u.username=?")
						.setString(0, conditionMap.get("userName").toString())
						.uniqueResult();
				sql.append(" and (username like ? ")
						.append(" or ip like ?)");
				// The Java string "\\_" puts a backslash before the underscore in SQL, so LIKE
				// treats it as a literal "_". For example, id 7 gives "7\_%", which matches "7_x"
				// but not "70_x".
				params.add((obj == null ? "" : obj.toString()) + "\\_%");
				// The same name text is also matched as a substring of the ip column.
				params.add("%" + conditionMap.get("userName") + "%");
			}
			if (conditionMap.get("startTime") != null
					&& !"".equals(conditionMap.get("startTime"))
					) {
				sql
						.append(" and login_time >= ?");
				params.add(conditionMap.get("startTime").toString());
			}
			if (conditionMap.get("endTime") != null
					&& !"".equals(conditionMap.get("endTime"))) {
				sql
						.append(" and login_time <= ?");
				params.add(conditionMap.get("endTime").toString());
			}
			sql
					.append(" order by login_time desc");
			SQLQuery query = session.createSQLQuery(sql.toString());
			for (int p = 0; p < params.size(); ++p) {
				query.setString(p, (String) params.get(p));
			}
			List r = query.setFirstResult(start)
					.setMaxResults(limit).list();
			if (r.size() > 0) {
				LoginHistory loginHistory = null;
				for (int i = 0; i < r.size(); ++i) {
					// Columns come from "select *", read by position: 0 id, 1 username, 2
					// login_time, 3 logout_time, 4 ip.
					Object[] obj = (Object[]) r.get(i);
					loginHistory = new LoginHistory();
					if (obj[0] != null) {
						loginHistory.setId(Integer.parseInt(obj[0].toString()));
					}
					if (obj[1] != null) {
						// Splits a stored value such as "7_x" into "7" and "x", then rebuilds it
						// as the looked-up username plus "_x". If no user has that id,
						// String.valueOf gives "null_x".
						String[] str = obj[1].toString().split("_");
						String uname = (String) session.createSQLQuery(
								"select u.username from user_table u where u.id="
										+ str[0]).uniqueResult();
						loginHistory.setUsername(String.valueOf(uname) + "_" + str[1]);
					}
					if (obj[2] != null) {
						loginHistory.setLoginTime(obj[2].toString());
					}
					if (obj[3] != null) {
						loginHistory.setLogoutTime(obj[3].toString());
					}
					if (obj[4] != null) {
						loginHistory.setIp(obj[4].toString());
					}
					list.add(loginHistory);
				}
			} else {
				return list;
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
	 * Applies the same filters as queryMapRows through a JDBC count(1) query with 1-based
	 * parameters. It returns 0 when no row comes back or an exception is caught.
	 */
	public int countMapRows(Map conditionMap, Integer projectId)
			throws SQLException {
		Integer count = 0;
		Session ss = openSession();
		 PreparedStatement pstmt = null;
		 ResultSet rs = null;
		try {
			Connection conn = ss.connection();
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			sql
					.append("SELECT count(1) from login_history where 1=1");
			if (conditionMap.get("userName") != null
					&& !"".equals(conditionMap.get("userName"))) {
				Object obj = ss.createSQLQuery(
						"select u.id from user_table u where u.username=?")
						.setString(0, conditionMap.get("userName").toString())
						.uniqueResult();
				sql.append(" and (username like ? ")
						.append(" or ip like ?)");
				params.add((obj == null ? "" : obj.toString()) + "\\_%");
				params.add("%" + conditionMap.get("userName") + "%");
			}
			if (conditionMap.get("startTime") != null
					&& !"".equals(conditionMap.get("startTime"))
					) {
				sql
						.append(" and login_time >= ?");
				params.add(conditionMap.get("startTime").toString());
			}
			if (conditionMap.get("endTime") != null
					&& !"".equals(conditionMap.get("endTime"))
					) {
				sql
						.append(" and login_time <= ?");
				params.add(conditionMap.get("endTime").toString());
			}
			pstmt = conn.prepareStatement(sql.toString());
			for (int p = 0; p < params.size(); ++p) {
				pstmt.setString(p + 1, (String) params.get(p));
			}
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if (ss != null)
				ss.close();
		}
		return count;
	}

}
