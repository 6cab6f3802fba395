/*
 * Keeps login_history rows through Hibernate. A login inserts a row stamped with the current time
 * and no logout time. A logout fills in the logout time, either on the single newest row for one
 * IP or, in bulk through plain JDBC, on every still-open row of each listed IP. Each method opens
 * its own session and closes it in finally. The first two methods log any exception; the batch
 * method catches only SQLException.
 */
package com.lormeria.cbod.flex.support;

import com.hibernate.mapping.LoginHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;

public class LoginHistoryDao   {
	
	static Logger log = Logger.getLogger(LoginHistoryDao.class);

	/**
	 * 记录用户登录信息
	 * 
	 * @param username 用户名称
	 * @param ip IP地址
	 */
	public static void recordLogin(String username, String ip){
		Session session = null;
		try {
			session = (Session)HibernateSessionFactory.getSession();
			Transaction tx = session.beginTransaction();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			LoginHistory history = new LoginHistory();
			history.setUsername(username);
			history.setIp(ip);
			history.setLoginTime(CommonUtils.currentDateTimeString());
			// A null logout time marks the session as still open, which is the row the batch
			// logout's "logout_time is null" filter matches.
			history.setLogoutTime(null);
			session.save(history);
			// Commit is reached only if the save succeeds; on an exception the message is logged
			// and nothing propagates to the caller.
			tx.commit();
		} catch (Exception e) {
			System.out.println("*********user log in fail**********");
			log.error("*********user log in fail**********");
			log.error(e.getMessage());
		}finally{
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * 记录用户注销信息
	 * @param ip 用户IP地址
	 */
	public static void recordLogout(String ip) {
		Session session = null;
		try {
			session = (Session)HibernateSessionFactory.getSession();
			Transaction tx = session.beginTransaction();
			// the latest login from the address: login times are to the second, so the id breaks ties
			String hql = "from LoginHistory where ip = :ip order by loginTime desc, id desc";
			Query query = session.createQuery(hql);
			query.setString("ip", ip);
			// Limiting to one row from offset 0 makes the query return just the newest login for
			// the IP.
			query.setFirstResult(0);
			query.setMaxResults(1);
			List<LoginHistory> list = query.list();
			// With no login from this IP, nothing is updated and the transaction is never
			// committed. The newest row is stamped even if it already had a logout time,
			// overwriting it.
			if (list.size() > 0) {
				LoginHistory history = list.get(0);
				history.setLogoutTime(CommonUtils.currentDateTimeString());
				session.update(history);
				tx.commit();
			}
		} catch (Exception e) {
			log.error("*********user log out fail**********");
			log.error(e.getMessage());
		}finally{
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * 退出登录
	 * 
	 * @param list IP地址列表
	 * */
	public static void recordBatchLogout(List list) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = (Session)HibernateSessionFactory.getSession();
			conn = session.connection();
			// Auto-commit is off so every IP's update belongs to one transaction committed at the
			// end.
			conn.setAutoCommit(false);
			// All IPs in the list get the same logout timestamp.
			String logoutTime = CommonUtils.currentDateTimeString();
			String sql = "update login_history set logout_time = ? where ip=? and logout_time is null";
			pstmt = conn.prepareStatement(sql);
			for (String ip : (List<String>)list) {
				// Empty strings are skipped rather than matched against rows.
				if("".equals(ip)){
					continue;
				}
				pstmt.setString(1, logoutTime);
				pstmt.setString(2, ip);
				pstmt.addBatch();
				// The batch runs inside the loop, so each IP's update executes as it is added,
				// still uncommitted.
				pstmt.executeBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
		}finally{
			try {
				if(pstmt != null){
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
			if (session != null) {
				session.close();
			}
		
		}
	}
}
