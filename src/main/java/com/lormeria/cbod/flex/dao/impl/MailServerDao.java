/*
 * Saves and loads mail server settings through Hibernate sessions from HibernateSessionFactory.
 * The records with ids 1 and 2 are read by separate methods, and both reads turn the stored auth
 * value into the text "true" or "false".
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.api.MailServerService;

import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class MailServerDao extends BaseDao implements MailServerService {

	/**
	 * @功能描述：</br>保存邮件服务器<br>
	 * @param mailServer 邮件服务器<br>
	 * @return boolean true<br>
	 * @throws SQLException
	 */
	public boolean testMailServer(MailServer mailServer) throws SQLException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Transaction tx = session.beginTransaction();
			// merge inserts or updates the record by the bean's identifier inside the transaction;
			// the method returns true whenever no exception escapes.
			session.merge(mailServer);
			tx.commit();
		} finally {
			closeSession(session);
		}
		return true;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public MailServer getMailServer() throws SQLException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			MailServer mailServer = (MailServer) session.get(MailServer.class, 1);
			if (mailServer == null) {
				return null;
			}
			// Only the exact string "1" maps to "true"; null or any other value becomes "false".
			if ("1".equals(mailServer.getAuth())) {
				mailServer.setAuth("true");
			} else {
				mailServer.setAuth("false");
			}
			return mailServer;
		} finally {
			closeSession(session);
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public MailServer getDefaultMailServer() throws SQLException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// Applies the same auth conversion as getMailServer to the record with id 2, and
			// returns null when that record is absent.
			MailServer mailServer = (MailServer) session.get(MailServer.class, 2);
			if (mailServer == null) {
				return null;
			}
			if ("1".equals(mailServer.getAuth())) {
				mailServer.setAuth("true");
			} else {
				mailServer.setAuth("false");
			}
			return mailServer;
		} finally {
			closeSession(session);
		}
	}

}
