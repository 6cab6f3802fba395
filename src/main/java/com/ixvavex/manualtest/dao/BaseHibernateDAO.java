package com.ixvavex.manualtest.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Session;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 手工测试DAO基类：项目的表 mcm_* 在库 testcenter_项目id 中。会话与 HibernateSessionFactory 同一工厂，
 * 但每线程单独一个，其语句中未限定库名的 mcm_*、requirement、allcase、bug_table、bug_text_table、bug_file_table 表按本线程在本请求中最近一次 getSchemaName 的库名限定，
 * 其它DAO的会话和连接不受影响。
 */
public class BaseHibernateDAO implements IBaseHibernateDAO {

	/**
	 * Static, so every DAO instance on a thread shares one session and one schema; endRequest must
	 * clear both, or a pooled thread carries them into its next request.
	 */
	private static final ThreadLocal<Session> sessions = new ThreadLocal<Session>();
	private static final ThreadLocal<String> currentSchema = new ThreadLocal<String>();

	/** 最近一次 getSchemaName 得到的项目库名 */
	protected String schema;
	protected String schemaName;

	public Session getSession() {
		Session session = sessions.get();
		if (session == null || !session.isOpen()) {
			// A separate session from the same factory, so the rewriting below only affects
			// statements of this thread's DAO session.
			session = HibernateSessionFactory.getSession().getSessionFactory().openSession(new EmptyInterceptor() {
				public String onPrepareStatement(String sql) {
					String db = currentSchema.get();
					// Prefixes bare names only. With db testcenter_7, "from mcm_run_log_baseinfo r
					// join bug_table b" becomes "from testcenter_7.mcm_run_log_baseinfo r join
					// testcenter_7.bug_table b". Names after a dot and names like requirement_id
					// stay as they are.
					return db == null ? sql : sql.replaceAll("(?i)(?<![.\\w])(mcm_\\w+|(?:requirement|allcase|bug(?:_text|_file)?_table)(?![.\\w]))", db + ".$1");
				}
			});
			sessions.set(session);
		}
		return session;
	}

	public void closeSession() {
		Session session = sessions.get();
		// Cleared before closing, so even if close fails the next getSession opens a new session.
		sessions.set(null);
		if (session != null && session.isOpen())
			session.close();
	}

	/**
	 * 请求结束时（RequestSessionListener）关闭会话，并清除本线程的项目库，下一个请求不沿用它
	 */
	public void endRequest() {
		closeSession();
		currentSchema.remove();
	}

	/**
	 * 关闭结果集、语句、连接，再关闭会话
	 */
	public void closeSession(ResultSet rs, Statement stmt, Connection conn) {
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeSession();
	}

	/**
	 * 项目库名 testcenter_项目id（0 为本线程当前的项目库），并记为当前库
	 */
	public String getSchemaName(Integer projectId) {
		// 0: callers without a project id (CaseServiceImpl) mean the project of this request
		schema = projectId != null && projectId == 0 && currentSchema.get() != null ? currentSchema.get() : "testcenter_" + projectId;
		schemaName = schema;
		currentSchema.set(schema);
		return schema;
	}
}
