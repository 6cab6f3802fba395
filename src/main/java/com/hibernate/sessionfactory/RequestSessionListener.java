package com.hibernate.sessionfactory;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;

/**
 * Closes the sessions a request leaves open on its thread (HibernateSessionFactory's and the
 * manual-test DAOs'), so that the next request the pooled thread serves starts a new session in
 * the main schema rather than on the connection and project schema of the last one (web.xml).
 */
public class RequestSessionListener implements ServletRequestListener {

	public void requestInitialized(ServletRequestEvent event) {
	}

	public void requestDestroyed(ServletRequestEvent event) {
		try {
			// Closing the factory's session first, so its connection is released before the DAO
			// side is cleared.
			HibernateSessionFactory.closeSession();
		} finally {
			// In finally so the DAO session and this thread's project schema are cleared even when
			// closeSession throws.
			new BaseHibernateDAO().endRequest();
		}
	}
}
