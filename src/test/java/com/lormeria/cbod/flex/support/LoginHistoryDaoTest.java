package com.lormeria.cbod.flex.support;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/** The login history written at login (LoginAction) and closed at logout (SessionConfigListener, by IP). */
public class LoginHistoryDaoTest {

	/**
	 * All rows in this test are found and removed by this IP alone, so any row already holding it
	 * would match too.
	 */
	private static final String IP = "10.9.8.7";

	@Test
	public void loginThenLogoutByIp() throws Exception {
		Statement st = HibernateSessionFactory.getSession().connection().createStatement();
		try {
			LoginHistoryDao.recordLogin("5_-1", IP);
			ResultSet rs = st.executeQuery("select username, logout_time from login_history where ip = '" + IP + "'");
			assertTrue(rs.next());
			assertEquals("5_-1", rs.getString(1));
			assertNull(rs.getString(2));

			// Logout is found by IP, not by user, so this closes the row that recordLogin just
			// opened.
			LoginHistoryDao.recordLogout(IP);
			rs = st.executeQuery("select logout_time from login_history where ip = '" + IP + "'");
			assertTrue(rs.next());
			assertNotNull(rs.getString(1));
		} finally {
			Connection c = HibernateSessionFactory.getSession().connection();
			c.createStatement().executeUpdate("delete from login_history where ip = '" + IP + "'");
			// The cleanup is committed here, before the session is closed.
			c.commit();
			HibernateSessionFactory.closeSession();
		}
	}
}
