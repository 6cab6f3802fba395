package org.rennotra.hibernate.session;

import java.io.File;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.w3c.dom.Document;

/**
 * Holds one shared session factory for the whole JVM and one session per thread, kept in a
 * ThreadLocal.
 */
public class HibernateUtil {
	private static ReentrantLock lock= new ReentrantLock();
	private static SessionFactory sessionFactory = null;
	private static ThreadLocal sessionHolder = new ThreadLocal();
	/**
	 * configure() with default configure file, which should be put in CLASSPATH.
	 * @throws HibernateException
	 */
	public static void configure() throws HibernateException {
		Configuration cfg = new Configuration().configure();
		// Each configure call replaces the shared factory; the previous one is not closed here.
		sessionFactory = cfg.buildSessionFactory();
	}
	/**
	 * configure cfgFile, which should be put in CLASSPATH.
	 * and this cfgFile should ends with ".cfg.xml".
	 * @param cfgFile specified configure filename, end with ".cfg.xml"
	 * @throws HibernateException
	 */
	public static void configure(String cfgFile) throws HibernateException {
		Configuration cfg = new Configuration().configure(cfgFile);
		sessionFactory = cfg.buildSessionFactory();
	}
	/**
	 * create session factory with specified url.
	 * @param url
	 * @throws HibernateException
	 */
	public static void configure(URL url) throws HibernateException{
		Configuration cfg = new Configuration().configure(url);
		sessionFactory = cfg.buildSessionFactory();
	}
	/**
	 * create session factory with specified cfgFile.
	 * @param cfgFile
	 * @throws HibernateException
	 */
	public static void configure(File cfgFile) throws HibernateException{
		Configuration cfg = new Configuration().configure(cfgFile);
		sessionFactory = cfg.buildSessionFactory();
	}
	/**
	 * create session factory with specified document.
	 * @param document
	 * @throws HibernateException
	 */
	public static void configure(Document document) throws HibernateException{
		Configuration cfg = new Configuration().configure(document);
		sessionFactory = cfg.buildSessionFactory();
	}
	/**
	 * Reuses this thread's session while it is open and connected, otherwise opens a fresh one and
	 * stores it for this thread.
	 */
	public static Session getSession() throws NotConfigureExcpetion, HibernateException {
		// Callers must run one of the configure methods first, or every call fails here.
		if (sessionFactory == null){
			throw new NotConfigureExcpetion();
		}
		Session session = (Session) sessionHolder.get();
    	// A closed or disconnected session is replaced rather than reused, so a thread that called
    	// close() gets a new session next time.
    	if (session == null || !session.isOpen() || !session.isConnected()) {
    		lock.lock();
    		try {
    			sessionHolder.set(sessionFactory.openSession());
    			session = (Session) sessionHolder.get();
    		} finally {
    			lock.unlock();
    		}
    	}
        return session;
	}

	/**
	 * Closes only the current thread's session; the closed object stays in the ThreadLocal until
	 * getSession replaces it.
	 */
	public static void close() throws HibernateException{
        Session session = (Session) sessionHolder.get();
        if (session != null && session.isOpen())
            session.close();
    }
}
