package com.hibernate.sessionfactory;

import java.io.File;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.function.ClassicCountFunction;

/**
 * Shared session factory of the application's own tables (com.hibernate.mapping), one session per
 * thread kept in a ThreadLocal. Reads "/hibernate.cfg.xml" from the classpath until setConfigFile
 * names another file and rebuildSessionFactory is called (AppInitializer.initDatabase).
 * The workflow tables have their own factory in org.rennotra.hibernate.session.HibernateUtil.
 */
public class HibernateSessionFactory {

	/**
	 * Read only while configFile is null.
	 */
	private static String CONFIG_FILE_LOCATION = "/hibernate.cfg.xml";
	/**
	 * Each thread has its own session. A session must not be handed to another thread.
	 */
	private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();
	private static Configuration configuration;
	private static org.hibernate.SessionFactory sessionFactory;
	private static File configFile;

	private HibernateSessionFactory() {
	}

	/**
	 * Returns this thread's session; a session the caller closed is replaced by a new one.
	 */
	public static Session getSession() throws HibernateException {
		Session session = threadLocal.get();
		if (session == null || !session.isOpen()) {
			if (sessionFactory == null) {
				rebuildSessionFactory();
			}
			// A null factory gives a null session, which is stored and returned, so callers get
			// null rather than an exception.
			session = (sessionFactory != null) ? sessionFactory.openSession() : null;
			threadLocal.set(session);
			// a pooled connection may still read the schema of the project a DAO last chose (UserScopedDao.openSession)
			try {
				if (session != null)
					session.connection().setCatalog(getConfiguration().getProperty("connection.url").replaceAll(".*/([^/?]+).*", "$1"));
			} catch (java.sql.SQLException e) {
				throw new HibernateException(e);
			}
		}
		return session;
	}

	/**
	 * Builds the factory again from the configuration file (setConfigFile) or the classpath default.
	 */
	public static synchronized void rebuildSessionFactory() {
		Configuration cfg = new Configuration();
		if (configFile != null) {
			cfg.configure(configFile);
		} else {
			cfg.configure(CONFIG_FILE_LOCATION);
		}
		// HQL的count(*)按Integer返回，调用方按Integer取值
		cfg.addSqlFunction("count", new ClassicCountFunction());
		org.hibernate.SessionFactory old = sessionFactory;
		// The new factory is built before the old one is closed and before configuration is
		// replaced. If building throws, the old factory and configuration stay in use.
		sessionFactory = cfg.buildSessionFactory();
		configuration = cfg;
		if (old != null) {
			old.close();
		}
	}

	/**
	 * Closes this thread's session and forgets it.
	 */
	public static void closeSession() throws HibernateException {
		Session session = threadLocal.get();
		// Cleared before closing, so even if close throws, this thread keeps no stale session.
		threadLocal.set(null);
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

	/**
	 * This takes effect only at the next rebuildSessionFactory; the factory already built stays in
	 * use until then.
	 */
	public static void setConfigFile(File configFile) {
		HibernateSessionFactory.configFile = configFile;
	}

	public static Configuration getConfiguration() {
		// The first call builds the session factory as a side effect, not just the configuration.
		if (configuration == null) {
			rebuildSessionFactory();
		}
		return configuration;
	}
}
