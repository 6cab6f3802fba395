/*
 * Records logins and logouts in the login_history table and serves filtered, paged listings of it.
 * A login inserts a row with the current time and no logout time, and a logout stamps the newest
 * row for the same IP. outAbnormity fills every row still lacking a logout time with a marker
 * text. The list and count methods apply matching keyword, start and end conditions, and
 * getPageCount turns the count into a number of 13-row pages. Every TxHandler method here returns
 * false or null.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.LoginHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;

public class LoginHistoryManage implements TxHandler {

	/**
	 * Shared by the list query's offset and by getPageCount, so both must use the same page size.
	 */
	private int pageSize = 13; 
	private final String[] filterChars = {"'", "%"};
	
	Logger logger = Logger.getLogger(LoginHistoryManage.class);
	/**
	 * 获得全部LoginHistory,按登录时间排序
	 * @return
	 */
	public List getAllLoginHistory(String keyword, String startTime, String endTime, int PageNumber) {
		// Each row is mapped to a LoginHistory entity via addEntity, so select * must return the
		// columns that entity maps. Returns an empty list on failure.
		List result = new ArrayList();
		Session session = null;
		StringBuffer strSql = new StringBuffer();
		List<String> params = new ArrayList<String>();
		strSql.append("select * from login_history where 1=1");
		if (keyword != null && !"".equals(keyword)) {
			// Quotes and percent signs are stripped first. The same value then fills both
			// placeholders, so the keyword matches a username or an IP exactly, with no wildcard.
			String str = filterInput(keyword);
			strSql.append(" and (username = ? or ip = ?)");
			params.add(str);
			params.add(str);
		} 
		if (startTime != null && !"".equals(startTime)) {
			strSql.append(" and login_Time >= ?");
			params.add(startTime);
		}
		if (endTime != null && !"".equals(endTime)) {
			// The end bound is tested against logout_time, so rows whose logout time is null fail
			// this comparison in SQL and are left out.
			strSql.append(" and logout_Time <= ?");
			params.add(endTime + " 23:59:59");
		}
		strSql.append(" order by login_time desc");
		try {
			session = (Session) HibernateSessionFactory.getSession();
			Query query = session.createSQLQuery(strSql.toString()).addEntity(LoginHistory.class);
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			// PageNumber is 1-based: page 2 skips the first 13 rows.
			query.setFirstResult((PageNumber - 1) * pageSize);
			query.setMaxResults(pageSize);
			result = query.list();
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
	 * 获得LoginHistory印象总数
	 * @return
	 */
	public int getAllLoginHistoryCount(String keyword, String startTime, String endTime) {

		// Appends the same conditions as the list query, then binds them with a 1-based index in
		// the same order. The two sets of checks must stay in step, or values land on the wrong
		// placeholders.
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs =null;
		StringBuffer strSql = new StringBuffer();
		strSql.append("select count(*) 'count' from Login_History where 1=1");
		if (keyword != null && !"".equals(keyword)) {
			strSql.append(" and (username = ? or ip= ?)");
		} 
		if (startTime != null && !"".equals(startTime)) {
			strSql.append(" and login_Time >= ?");
		}
		if (endTime != null && !"".equals(endTime)) {
			strSql.append(" and logout_Time <= ?");
		}
		int index = 1;
		try {
			session = (Session) HibernateSessionFactory.getSession();
			con = session.connection();
			pstmt = con.prepareStatement(strSql.toString());
			if (keyword != null && !"".equals(keyword)) {
				// Here the keyword is bound as given, without passing through filterInput.
				pstmt.setString(index++, keyword);
				pstmt.setString(index++, keyword);
			} 
			if (startTime != null && !"".equals(startTime)) {
				pstmt.setString(index++, startTime);
			}
			if (endTime != null && !"".equals(endTime)) {
				// A bare date becomes end of day, so 2010-05-01 covers the whole day; the list
				// query does the same.
				endTime = endTime + " 23:59:59";
				pstmt.setString(index++, endTime);
			}
			rs = pstmt.executeQuery();
			// An empty result gives 0, as does any exception through the final return; the finally
			// block still runs after these early returns.
			if(!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				// The connection obtained from the session is closed before the session itself.
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
			if (session != null) {
				session.close();
			}
		}
		return 0;
	}
	
	/**
	 * Inserts a row stamped with the current time in yyyy-MM-dd HH:mm:ss form and a null logout
	 * time. LogoutTime and outAbnormity later fill in that null.
	 */
	public void addLoginHistory(String username, String ip) {
		Session session = null;
		try {
			session = (Session) HibernateSessionFactory.getSession();
			Transaction tx = session.beginTransaction();			
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			LoginHistory lh = new LoginHistory();
			lh.setUsername(username);
			lh.setIp(ip);
			lh.setLoginTime(sdf.format(new Date()));
			lh.setLogoutTime(null);
			session.save(lh);
			tx.commit();
		} catch (Exception e) {
			System.out.println("*********user log in fail**********");
			logger.error("*********user log in fail**********");
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Only the most recent login from this IP is updated. It is found by sorting loginTime
	 * descending and limiting to one row, and string order matches time order for the fixed-width
	 * format used. With no match, nothing is committed.
	 */
	public void LogoutTime(String ip) {
		Session session = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			session = (Session) HibernateSessionFactory.getSession();
			Transaction tx = session.beginTransaction();	
			StringBuffer hsql=new StringBuffer();
			hsql.append("from LoginHistory where ip = ?").append(" order by loginTime desc"); 
			Query q = session.createQuery(hsql.toString()).setFirstResult(0).setMaxResults(1);
			q.setString(0, ip);
			List list = q.list();
			if (list.size() > 0) {
				LoginHistory lh = (LoginHistory) list.get(0);
				lh.setLogoutTime(sdf.format(new Date()));
				session.update(lh);
				tx.commit();		
			}	
		} catch (Exception e) {
			logger.error("*********user log out fail**********");
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}		
	}
	
	/**
	 * 获取页码
	 * @return
	 */
	public int getPageCount(int count) {
		// Rounds up by pageSize 13: 26 rows give 2 pages, 27 give 3, and 0 gives 0.
		if (count == 0) {
			return 0;
		} else if (count % pageSize == 0) {
			return count / pageSize;
		} else {
			return count / pageSize + 1;
		}
	}
	
	/**
	 * Closes every open row in one statement. It writes the current timestamp followed directly by
	 * the text Logout Unreasonable, so these rows read differently from normal logouts.
	 */
	public void outAbnormity() {
		Session session = null;
		Connection con = null;
		Statement statement = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			session = (Session) HibernateSessionFactory.getSession();
			con = session.connection();
			// With auto-commit off, the update takes effect only at commit, which is skipped if
			// execute throws.
			con.setAutoCommit(false);
			String sql = "update login_history set logout_time = '"
					+ sdf.format(new Date())
					+ "Logout Unreasonable' where logout_time is null";
			statement = con.createStatement();
			statement.execute(sql);
			
			con.commit();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
			if (session != null) {
				session.close();
			}
		}
	}
	/**
	 * 过滤非法字符
	 * @param keyword
	 * @return
	 */
	private String filterInput(String keyword) {
		// replaceAll treats each entry as a regular expression, but quote and percent have no
		// special meaning there, so each is removed literally: a'b%c becomes abc.
		String result = keyword;
		if (!"".equals(keyword)) {
			for (int i = 0; i < filterChars.length; i++) {
				result = result.replaceAll(filterChars[i], "");
			}
		}
		return result;
	}
	/*
	 * (non-Javadoc)
	 * @see com.norvono.webteller.transaction.TxHandler#afterTx(com.norvono.webteller.form.TxContext)
	 */
	public boolean afterTx(TxContext tx) throws Exception {
		// Each TxHandler callback in this class is a stub, returning false, or null for getTxCode.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norvono.webteller.transaction.TxHandler#getTxCode()
	 */
	public String getTxCode() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norvono.webteller.transaction.TxHandler#localBL(com.norvono.webteller.form.TxContext)
	 */
	public boolean localBL(TxContext tx) throws Exception {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norvono.webteller.transaction.TxHandler#setDef(com.norvono.webteller.form.TxContext)
	 */
	public boolean setDef(TxContext tx) throws Exception {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norvono.webteller.transaction.TxHandler#submit(com.norvono.webteller.form.TxContext)
	 */
	public boolean submit(TxContext tx) throws Exception {
		return false;
	}
	
	
	
	/**
	 * Standalone demonstration of the same quote and percent stripping that filterInput performs,
	 * printing before and after.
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
