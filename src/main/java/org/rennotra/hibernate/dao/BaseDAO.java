package org.rennotra.hibernate.dao;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.engine.SessionFactoryImplementor;
import org.rennotra.hibernate.session.HibernateUtil;
import org.rennotra.hibernate.session.NotConfigureExcpetion;

/**
 * 工作流各DAO的基类：配置 HibernateUtil，取得本线程的 session，
 * 以及供批量写入使用的、关闭了自动提交的独立 JDBC 连接（由调用者 commit/rollback）。
 */
public class BaseDAO {

	/** 主库名（连接的 catalog），getDatabase(0) 返回它，项目库为 主库名_项目id */
	private static String mainDatabase = null;

	/** getConnection 借出、尚未归还的连接（调用者可能重复 closeConnection） */
	private static final Set<Connection> lent = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Connection, Boolean>()));

	public static void configure() throws HibernateException {
		HibernateUtil.configure();
		// A new configuration may point at another catalog, so the cached name is read again on
		// the next getDatabase.
		mainDatabase = null;
	}

	public static void configure(String cfgFile) throws HibernateException {
		HibernateUtil.configure(cfgFile);
		mainDatabase = null;
	}

	public static void configure(URL url) throws HibernateException {
		HibernateUtil.configure(url);
		mainDatabase = null;
	}

	public static void configure(File cfgFile) throws HibernateException {
		HibernateUtil.configure(cfgFile);
		mainDatabase = null;
	}

	/**
	 * 本线程的 session；未配置时抛出 HibernateException（各DAO只捕获它）
	 */
	public Session getSession() throws HibernateException {
		try {
			return HibernateUtil.getSession();
		} catch (NotConfigureExcpetion e) {
			// DAOs catch only HibernateException, so a missing configuration is turned into one.
			throw new HibernateException(e.getMessage(), e);
		}
	}

	protected Session openSession() throws HibernateException {
		return getSession();
	}

	public Transaction beginTransaction() throws HibernateException {
		return getSession().beginTransaction();
	}

	private ConnectionProvider getConnectionProvider() {
		// Assumes the factory is Hibernate's own SessionFactoryImplementor; any other factory
		// fails this cast.
		return ((SessionFactoryImplementor) getSession().getSessionFactory()).getConnectionProvider();
	}

	/**
	 * 从连接池取一个独立连接，关闭自动提交
	 */
	public Connection getConnection() throws SQLException {
		Connection conn = getConnectionProvider().getConnection();
		// With autocommit off, a batch is one transaction that the caller commits or rolls back.
		conn.setAutoCommit(false);
		// Recorded so closeConnection acts only on connections lent here, and only once.
		lent.add(conn);
		return conn;
	}

	/**
	 * 归还连接，并关闭本线程的 session，下次 getSession 取新 session，不读到旧的缓存
	 */
	public void closeConnection(Connection conn) {
		// A null, foreign or already returned connection is ignored, and the session is left open
		// too.
		if (conn == null || !lent.remove(conn))
			return;
		try {
			if (!conn.isClosed()) {
				// Work the caller did not commit is discarded. Autocommit is restored before the
				// pool gets the connection back.
				conn.rollback();
				conn.setAutoCommit(true);
				getConnectionProvider().closeConnection(conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The session is closed even when returning the connection fails.
			HibernateUtil.close();
		}
	}

	/**
	 * 数据库名：0 为主库，其他为项目库 主库名_id
	 */
	public String getDatabase(int id) {
		// Read once and cached. Two threads may both read it, but they get the same catalog.
		if (mainDatabase == null) {
			Connection conn = null;
			try {
				conn = getConnectionProvider().getConnection();
				mainDatabase = conn.getCatalog();
			} catch (SQLException e) {
				throw new HibernateException(e);
			} finally {
				try {
					if (conn != null)
						getConnectionProvider().closeConnection(conn);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// For example, catalog "testcenter" with id 5 gives "testcenter_5".
		return id == 0 ? mainDatabase : mainDatabase + "_" + id;
	}

	/**
	 * Closes in reverse order of opening. One SQLException skips the remaining JDBC closes, but
	 * the session is still closed.
	 */
	public void closeResources(ResultSet rs, Statement stmt, Connection conn, Session session) {
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			// Closes directly and leaves lent unchanged. Connections from getConnection go back
			// through closeConnection.
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (session != null && session.isOpen())
			session.close();
	}

	public void closeAll(ResultSet rs, Statement stmt, Connection conn, Session session) {
		closeResources(rs, stmt, conn, session);
	}
}
